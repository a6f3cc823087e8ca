/*
 * Supplies the pages of a product image slider. Each string in list becomes one page, and Glide
 * loads that string as the page image. Assigning list refreshes the slider, and getCount sets how
 * many pages it shows.
 */
package com.norlafen.sindbad.view.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.norlafen.sindbad.R
import com.norlafen.sindbad.uitl.getLayoutInflater
import com.smarteist.autoimageslider.SliderViewAdapter

class ImageProductSliderAdapter(private var context: Context) :
    SliderViewAdapter<ImageProductSliderAdapter.ImageSliderViewHolder>() {

    /**
     * Only assigning a new list refreshes the slider, because the setter is where
     * notifyDataSetChanged is called.
     */
    var list: List<String> = ArrayList()
        set(newlist) {
            field = newlist
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup?): ImageSliderViewHolder {
        return ImageSliderViewHolder(
            context.getLayoutInflater().inflate(
                R.layout.item_product_image_slider,
                parent,
                false
            )
        )
    }

    class ImageSliderViewHolder(itemView: View) : SliderViewAdapter.ViewHolder(itemView)

    override fun onBindViewHolder(viewHolder: ImageSliderViewHolder, position: Int) {
        /**
         * The string at this position goes to Glide as the image source, so position must be below
         * getCount, which is list.size.
         */
        Glide.with(context)
            .load(list[position])
            .into(viewHolder.itemView.findViewById<ImageView>(R.id.img_slider))
    }

    override fun getCount(): Int {
        return list.size
    }


}
