/*
 * Lists CategoryModel items as image tiles in a RecyclerView. Glide loads each image, and taps go
 * to the OnItemClick passed at construction. A tile slides in from the left the first time its
 * position is bound, which lastPosition tracks. Assigning list redraws every tile.
 */
package com.norlafen.sindbad.view.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.norlafen.sindbad.R
import com.norlafen.sindbad.model.CategoryModel
import com.norlafen.sindbad.uitl.getLayoutInflater
import kotlinx.android.synthetic.main.item_most_buy_product.view.*

class MostBuyProductAdapter(private var context: Context, private var itemClicked: OnItemClick) :
    RecyclerView.Adapter<MostBuyProductAdapter.MostBuyProductViewHolder>() {

    private var selected: CheckBox? = null

    // This is the highest position animated so far; starting at -1 lets position 0 animate on its
    // first bind.
    var lastPosition = -1

    var list: List<CategoryModel> = ArrayList()
        set(newlist) {
            field = newlist
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MostBuyProductViewHolder {
        return MostBuyProductViewHolder(
            context.getLayoutInflater().inflate(
                R.layout.item_most_buy_product,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: MostBuyProductViewHolder, position: Int) {
        val mostBuyProductModel = list[position]
        Glide.with(context)
            .load(mostBuyProductModel.image)
            .into(holder.itemView.img_product_image)
        animationItem(holder.itemView, position)
        holder.itemView.setOnClickListener {
            // Reports the model captured at this bind rather than looking it up by position at tap
            // time.
            itemClicked.itemSelected(mostBuyProductModel)
        }
    }


    interface OnItemClick {
        fun itemSelected(item: CategoryModel)
    }

    // Animates only items that appear for the first time
    private fun animationItem(itemView: View, position: Int) {
        // Example: after positions 0 to 5 are bound, lastPosition is 5. Scrolling back to 3 shows
        // it without animation, while binding 6 animates and raises lastPosition to 6.
        if (position > lastPosition) {
            itemView.startAnimation(
                android.view.animation.AnimationUtils.loadAnimation(
                    context,
                    android.R.anim.slide_in_left
                )
            )
            lastPosition = position
        }
    }

    class MostBuyProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
