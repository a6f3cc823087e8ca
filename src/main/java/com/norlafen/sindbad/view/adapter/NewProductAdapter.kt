/*
 * Lists VendorsModel places as image cards in a RecyclerView and marks closed ones with a visible
 * tv_close label. A tap on an open place sends the item and its position to OnItemClick, while a
 * tap on a closed one shows a Snackbar note. A card falls into view the first time its position is
 * bound, which lastPosition tracks. Assigning list redraws every card.
 */
package com.norlafen.sindbad.view.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import com.norlafen.sindbad.R
import com.norlafen.sindbad.model.VendorsModel
import com.norlafen.sindbad.uitl.getLayoutInflater
import kotlinx.android.synthetic.main.item_new_product.view.*

class NewProductAdapter(private var context: Context, private var itemClicked: OnItemClick) :
    RecyclerView.Adapter<NewProductAdapter.NewProductViewHolder>() {

    private var selected: CheckBox? = null

    // This is the highest position animated so far; starting at -1 makes position 0 animate on its
    // first bind.
    var lastPosition = -1

    var list: List<VendorsModel> = ArrayList()
        set(newlist) {
            field = newlist
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewProductViewHolder {
        return NewProductViewHolder(
            context.getLayoutInflater().inflate(
                R.layout.item_new_product,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: NewProductViewHolder, position: Int) {
        val newProductModel = list[position]
        Glide.with(context)
            .load(newProductModel.image)
            .into(holder.itemView.img_product_image)
        animationItem(holder.itemView, position)
        // Both branches set the visibility because holders are reused. Otherwise a card first
        // bound to a closed place would keep its label when rebound for an open one.
        if (newProductModel.isOpen)
            holder.itemView.tv_close.visibility = View.GONE
        else
            holder.itemView.tv_close.visibility = View.VISIBLE

        // Closed places only show a note instead of opening
        holder.itemView.setOnClickListener {
            if (newProductModel.isOpen)
                // The position passed is the one from this bind, captured together with the model.
                itemClicked.itemSelected(newProductModel, position)
            else
                Snackbar.make(holder.itemView.parent as View,context.getString(R.string.close_place_note),Snackbar.LENGTH_SHORT).show()
        }
    }


    interface OnItemClick {
        fun itemSelected(item: VendorsModel, position: Int)
    }

    // Animates only items that appear for the first time
    private fun animationItem(itemView: View, position: Int) {
        // Example: the first binds of positions 0 to 3 each animate, but binding 2 again after
        // scrolling back does not.
        if (position > lastPosition) {
            itemView.startAnimation(
                android.view.animation.AnimationUtils.loadAnimation(
                    context,
                    R.anim.item_animation_fall_down
                )
            )
            lastPosition = position
        }
    }

    class NewProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
