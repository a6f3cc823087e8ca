/*
 * Works like the country list but pairs each flag with the country's code after a plus sign, so
 * code 44 shows "+44". The closed view and the dropdown rows are bound identically, each reusing a
 * passed view or inflating item_country.
 */
package com.norlafen.sindbad.view.adapter

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.norlafen.sindbad.R
import com.norlafen.sindbad.model.CountryModel
import com.norlafen.sindbad.uitl.getLayoutInflater

class CountryCodeAdapter(context: Context, var countryList: List<CountryModel>) :
    ArrayAdapter<CountryModel>(
        context,
        R.layout.item_country,
        R.id.tv_country_code,
        countryList
    ) {

    /**
     * The count comes from countryList rather than from the list stored inside ArrayAdapter.
     */
    override fun getCount(): Int {
        return countryList.size
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        var convertView = view
        // A recycled view is reused, and a new row is inflated only when none is passed in.
        if (convertView == null)
            convertView = context.getLayoutInflater().inflate(R.layout.item_country, parent, false)!!
        Log.e("TAG", "getView: loadinf ")
        val item = countryList[position]

        // Glide loads the flag into the row's ImageView, replacing any image left from an earlier
        // position.
        Glide
            .with(context)
            .load(item.image)
            .into(convertView.findViewById(R.id.img_country_flag) as ImageView)
        (convertView.findViewById(R.id.tv_country_code) as TextView).text =
            "+" + item.code.toString()


        return convertView
    }

    /**
     * Uses the same binding as getView, including the plus-sign prefix, for the rows of the open
     * dropdown.
     */
    override fun getDropDownView(position: Int, view: View?, parent: ViewGroup): View {
        var convertView = view
        if (convertView == null)
            convertView = context.getLayoutInflater().inflate(R.layout.item_country, parent, false)!!
        Log.e("TAG", "getView: loadinf ")
        val item = countryList[position]

        Glide
            .with(context)
            .load(item.image)
            .into(convertView.findViewById(R.id.img_country_flag) as ImageView)
        (convertView.findViewById(R.id.tv_country_code) as TextView).text =
            "+" + item.code.toString()

        return convertView
    }
}
