/*
 * Binds vendors to horizontal RecyclerView cards showing only the vendor image and a closed label.
 * Setting `list` refreshes every row. A tap on an open vendor is forwarded to the `OnItemClick`
 * callback with the vendor and its bind-time position, while a tap on a closed vendor shows a
 * short Snackbar note instead. Each bind plays a fall-down animation on the card.
 */
package com.norlafen.sindbad.view.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import com.norlafen.sindbad.R
import com.norlafen.sindbad.model.VendorsModel
import com.norlafen.sindbad.uitl.getLayoutInflater

class PlacesHorizontalAdapter(
    private var context: Context,
    private var itemClicked: OnItemClick
) : RecyclerView.Adapter<PlacesHorizontalAdapter.NewProductViewHolder>() {

    private var selected: CheckBox? = null

    /**
     * A new list replaces the dataset and triggers `notifyDataSetChanged`, rebinding all visible
     * cards.
     */
    var list: List<VendorsModel> = arrayListOf()
        set(newlist) {
            field = newlist
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewProductViewHolder {
        return NewProductViewHolder(
            context.getLayoutInflater()
                .inflate(R.layout.item_new_product, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: NewProductViewHolder, position: Int) {
        val vendor = list[position]
        Glide.with(context).load(vendor.image)
            .into(holder.itemView.findViewById<ImageView>(R.id.img_product_image))
        // Visibility is set in both branches since recycled holders keep the previous vendor's
        // label state.
        if (vendor.isOpen) {
            holder.itemView.findViewById<TextView>(R.id.tv_close).visibility = View.GONE
        } else holder.itemView.findViewById<TextView>(R.id.tv_close).visibility = View.VISIBLE
        // Every card gets a listener, and open-or-closed is checked at tap time; `position` is
        // captured when the row is bound.
        holder.itemView.setOnClickListener {
            if (vendor.isOpen) {
                itemClicked.itemSelected(vendor, position)
            } else {
                // Anchors the Snackbar on the item's parent, assuming the card is attached to a
                // parent View when tapped.
                Snackbar.make(
                    holder.itemView.parent as View,
                    context.getString(R.string.close_place_note),
                    Snackbar.LENGTH_SHORT
                ).show()
            }
        }
        animationItem(holder.itemView)
    }

    private fun animationItem(itemView: View) {
        val animation = AnimationUtils.loadAnimation(context, R.anim.item_animation_fall_down)
        itemView.startAnimation(animation)
    }

    interface OnItemClick {
        fun itemSelected(item: VendorsModel, position: Int)
    }

    /**
     * Holds no view references, so the image and label are found again on each bind.
     */
    class NewProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
