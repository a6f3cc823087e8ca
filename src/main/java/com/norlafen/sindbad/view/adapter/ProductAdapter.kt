/*
 * Binds a list of products to cards in a RecyclerView, each showing a favourite icon, an image
 * loaded by Glide, a name and a price with or without a discount. Assigning `list` replaces the
 * data and redraws every row through notifyDataSetChanged. Every bind looks up its views with
 * findViewById and sets all of their state again. Taps on the card body, the add button and the
 * favourite icon go to the OnItemClick callback along with the bound product. Prices are shown
 * with the currency string from AppPreference.
 */
package com.norlafen.sindbad.view.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.norlafen.sindbad.R
import com.norlafen.sindbad.data.AppPreference
import com.norlafen.sindbad.model.ProductModel
import com.norlafen.sindbad.uitl.getLayoutInflater

class ProductAdapter(private val context: Context, itemClicked: OnItemClick) : RecyclerView.Adapter<ProductAdapter.ProductViewHolder>() {
    /**
     * Highest position that loadItemAnimation has animated so far; it starts at 0, so position 0
     * never slides in.
     */
    private var lastPosition = 0
    private var selected: CheckBox? = null
    /**
     * Receives every tap from every row; each listener set in onBindViewHolder calls one of its
     * three methods.
     */
    private var itemClicked: OnItemClick = itemClicked
    var list: List<ProductModel> = ArrayList()
        set(newlist) {
            field = newlist
            notifyDataSetChanged()
        }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
        val view = context.getLayoutInflater().inflate(R.layout.item_prouduct, parent, false)
        return ProductViewHolder(view);
    }

    override fun getItemCount(): Int {
        return list.size
    }


    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        val productModel: ProductModel = list[position]

        // isLiked must not be null, or the `!!` throws. Both branches set the image and the tint,
        // so a rebound view never keeps the other state's look.
        if (productModel.isLiked!!) {
            holder.itemView.findViewById<ImageView>(R.id.img_fav).setImageResource(R.drawable.fave_icon)
            holder.itemView.findViewById<ImageView>(R.id.img_fav).setColorFilter(Color.RED)
        } else {
            holder.itemView.findViewById<ImageView>(R.id.img_fav).setImageResource(R.drawable.fave_icon_2)
            holder.itemView.findViewById<ImageView>(R.id.img_fav).setColorFilter(Color.GRAY)

        }

        // Glide loads the image from imagePath into the view on its own schedule; the rest of the
        // bind does not wait for it.
        Glide.with(context)
                .load(productModel.imagePath)
                .into(holder.itemView.findViewById(R.id.img_product_image))
        holder.itemView.findViewById<TextView>(R.id.tv_product_name).text = productModel.name

        // With a discount the card shows the badge, the discounted price and the original price
        // struck through. Otherwise only the original price shows, not struck through.
        if (productModel.discount > 0) {
            holder.itemView.findViewById<TextView>(R.id.tv_product_discount).visibility = View.VISIBLE
            // For example, a discount of 15 gives the badge text "15%".
            holder.itemView.findViewById<TextView>(R.id.tv_product_discount).text = productModel.discount.toString() + "%"
            holder.itemView.findViewById<TextView>(R.id.tv_after_discount).visibility = View.VISIBLE
            // price type 0 is priced by kilo, 1 and 2 by piece
            when (productModel.productPrices!!.type) {
                0 -> {
                    // The discounted price comes from pricesAfterDisount, which must be non-null
                    // here. For example, a priceByKilo of 12.5 gives "12.5" followed by a space
                    // and the country currency.
                    holder.itemView.findViewById<TextView>(R.id.tv_after_discount).text =
                        productModel.pricesAfterDisount!!.priceByKilo.toString() + " " + AppPreference.getInstance()!!.countryCurrency
                    holder.itemView.findViewById<TextView>(R.id.tv_before_discount).text =
                        productModel.productPrices.priceByKilo.toString() + " " + AppPreference.getInstance()!!.countryCurrency

                }
                1, 2 -> {
                    holder.itemView.findViewById<TextView>(R.id.tv_after_discount).text =
                        productModel.pricesAfterDisount!!.priceByPiece.toString() + " " + AppPreference.getInstance()!!.countryCurrency
                    holder.itemView.findViewById<TextView>(R.id.tv_before_discount).text =
                        productModel.productPrices.priceByPiece.toString() + " " + AppPreference.getInstance()!!.countryCurrency
                }
            }
            // OR adds the strike-through flag and keeps every other paint flag the text view
            // already had.
            holder.itemView.findViewById<TextView>(R.id.tv_before_discount).setPaintFlags(holder.itemView.findViewById<TextView>(R.id.tv_before_discount).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG);

        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_product_discount).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.tv_after_discount).visibility = View.GONE
            // AND with the inverted flag clears only the strike-through, which a discounted
            // binding may have set on this view.
            holder.itemView.findViewById<TextView>(R.id.tv_before_discount).paintFlags =
                holder.itemView.findViewById<TextView>(R.id.tv_before_discount).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            when (productModel.productPrices!!.type) {
                0 -> {
                    holder.itemView.findViewById<TextView>(R.id.tv_before_discount).text =
                        productModel.productPrices.priceByKilo.toString() + " " + AppPreference.getInstance()!!.countryCurrency

                }
                1, 2 -> {
                    holder.itemView.findViewById<TextView>(R.id.tv_before_discount).text =
                        productModel.productPrices.priceByPiece.toString() + " " + AppPreference.getInstance()!!.countryCurrency
                }
            }
        }

        // Each lambda captures the productModel and position of this bind, so a tap reports the
        // item shown when the row was last bound.
        holder.itemView.findViewById<RelativeLayout>(R.id.rl_details_root).setOnClickListener { view -> itemClicked.itemSelected(productModel) }
        holder.itemView.findViewById<Button>(R.id.btn_add_product).setOnClickListener { view ->
            itemClicked.addProduct(productModel)
        }

        // The position is passed along with the item, so the callback can tell which row's
        // favourite state to change.
        holder.itemView.findViewById<ImageView>(R.id.img_fav).setOnClickListener { view ->
            itemClicked.addToFav(productModel, position)
        }
    }

    /**
     * Slides a view in from the left only when its position is past the highest one animated so
     * far. Scrolling back up therefore does not replay the animation.
     */
    private fun loadItemAnimation(view: View, position: Int) {
        if (position > lastPosition) {
            val animation: android.view.animation.Animation = android.view.animation.AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left)
            view.startAnimation(animation)
            lastPosition = position
        }
    }


    /**
     * Returning the position makes every row its own view type, so RecyclerView reuses a holder
     * only for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
    interface OnItemClick {
        fun itemSelected(item: ProductModel)
        fun addProduct(item: ProductModel)
        fun addToFav(item: ProductModel, position: Int)
    }

    /**
     * Holds no view references; onBindViewHolder looks up every child view with findViewById each
     * time.
     */
    class ProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }
}
