/*
 * Lists the cart entries of one order in item_cart rows. Each row shows the product image,
 * "quantity x name", the entry's key-value details and the price with the currency from
 * AppPreference. orderStatus is read only at bind time, and changing it does not notify, so it
 * should be set before `list` is assigned. When the status is 3, the rate icon reports the product
 * id through OnItemClick. The remove button is always kept invisible.
 */
package com.norlafen.sindbad.view.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.norlafen.sindbad.R
import com.norlafen.sindbad.data.AppPreference
import com.norlafen.sindbad.model.OrderModel
import com.norlafen.sindbad.uitl.getLayoutInflater

import kotlin.properties.Delegates

class OrderDetailsAdapter(private val context: Context, private var itemClicked: OnItemClick) : RecyclerView.Adapter<OrderDetailsAdapter.CartViewHolder>() {
    private val selected: CheckBox? = null
    /**
     * Assigning a new list redraws every row using the current orderStatus.
     */
    var list: List<OrderModel.CartsEntity> by Delegates.observable(ArrayList()) { _, _, newlist ->
        notifyDataSetChanged()
    }
    /**
     * The default is 1. Binding checks only for the value 3.
     */
    var orderStatus = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CartViewHolder {
        return CartViewHolder(context.getLayoutInflater().inflate(R.layout.item_cart, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: CartViewHolder, position: Int) {
        val cartsEntity = list[position]
        // product and cartData are asserted non-null, so an entry missing either one throws a
        // NullPointerException during binding.
        Glide.with(context).load(cartsEntity.product!!.imagePath)
            .into(holder.itemView.findViewById<ImageView>(R.id.img_cart_order))

        holder.itemView.findViewById<TextView>(R.id.tv_order_name).text = cartsEntity.quantity.toString() + "x " + cartsEntity.product!!.name

        // Only status 3 makes the rate icon visible and clickable. Any other status leaves
        // whatever visibility the layout gives the icon.
        if (orderStatus == 3) {
            holder.itemView.findViewById<ImageView>(R.id.img_rate).visibility = View.VISIBLE
            holder.itemView.findViewById<ImageView>(R.id.img_rate).setOnClickListener {
                itemClicked.rateItem(cartsEntity.product!!.id)
            }
        }

        // Each entry adds "key: value \n" in iteration order. For example, entries Size→L and
        // Color→Red give "Size: L \nColor: Red \n", while an empty cartData gives an empty text.
        var details = ""
        for (entity in cartsEntity.cartData!!)
            details = details + entity.key + ": " + entity.value + " \n"
        holder.itemView.findViewById<TextView>(R.id.tv_order_details).text = details
        holder.itemView.findViewById<TextView>(R.id.tv_cart_order_price).text = cartsEntity.price.toString() + " " + AppPreference.getInstance()!!.countryCurrency
        // INVISIBLE hides the button but keeps the space it takes in the row layout, unlike GONE.
        holder.itemView.findViewById<Button>(R.id.btn_remove).visibility = View.INVISIBLE
    }

    // Every position gets its own view type, so holders are never shared between rows
    override fun getItemViewType(position: Int): Int {
        return position
    }

    class CartViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface OnItemClick {
        fun rateItem(id: Int)
    }
}
