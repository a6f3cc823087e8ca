/*
 * Feeds a clickable image slider from SliderModel items. Each page shows the item's image through
 * Glide. A tap hands that item to the optional OnClick listener given at construction. Assigning
 * list refreshes the pages and the count.
 */
package com.norlafen.sindbad.view.adapter

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.norlafen.sindbad.R
import com.norlafen.sindbad.model.SliderModel
import com.norlafen.sindbad.uitl.getLayoutInflater
import com.smarteist.autoimageslider.SliderViewAdapter

/**
 * onclick may be null; then a tap on a page only logs the item's type and calls nothing.
 */
class ImageSliderAdapter(private var context: Context, private var onclick: OnClick?) :
    SliderViewAdapter<ImageSliderAdapter.ImageSliderViewHolder>() {

    var list: List<SliderModel> = ArrayList()
        set(newlist) {
            field = newlist
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup?): ImageSliderViewHolder {
        return ImageSliderViewHolder(
            context.getLayoutInflater().inflate(
                R.layout.item_image_slider,
                parent,
                false
            )
        )
    }

    class ImageSliderViewHolder(itemView: View) : SliderViewAdapter.ViewHolder(itemView)

    override fun onBindViewHolder(viewHolder: ImageSliderViewHolder, position: Int) {
        val sliderModel = list[position]
        Glide.with(context)
            .load(sliderModel.image)
            .into(viewHolder.itemView.findViewById<ImageView>(R.id.img_slider))
        /**
         * The listener holds the sliderModel from this bind, so a tap reports the item the page
         * was last bound to.
         */
        viewHolder.itemView.setOnClickListener {
            Log.e("TAG", "onBindViewHolder: ${sliderModel.type}")
            if (onclick != null) onclick!!.itemSelected(sliderModel)
        }
    }

    override fun getCount(): Int {
        return list.size
    }

    interface OnClick {
        fun itemSelected(item: SliderModel)
    }
}
