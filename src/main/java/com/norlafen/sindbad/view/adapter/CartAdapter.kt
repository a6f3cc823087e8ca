/*
 * Binds cart entries into item_cart rows and passes button taps back through OnItemClick, leaving
 * the actual cart changes to the listener. Each row shows the product image, name, quantity,
 * chosen extras, and price with the stored country currency.
 */
package com.norlafen.sindbad.view.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.norlafen.sindbad.R
import com.norlafen.sindbad.data.AppPreference
import com.norlafen.sindbad.model.CartModel
import com.norlafen.sindbad.uitl.getLayoutInflater

class CartAdapter(private val context: Context, private var itemClicked: OnItemClick) : RecyclerView.Adapter<CartAdapter.CartViewHolder>() {

    /**
     * Assigning a new list redraws every row through notifyDataSetChanged, while changing the
     * current list in place does not.
     */
    var list: MutableList<CartModel.CartsEntity> = ArrayList()
        set(newlist) {
            field = newlist
            notifyDataSetChanged()
        }


    private var selected: CheckBox? = null
    /**
     * Each callback receives the entry whose row was tapped.
     */
    interface OnItemClick {
        fun removeItem(item: CartModel.CartsEntity)
        fun increase(item: CartModel.CartsEntity)
        fun decrease(item: CartModel.CartsEntity)
        fun customAmount(item: CartModel.CartsEntity)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CartViewHolder {
        val view =
            context.getLayoutInflater().inflate(R.layout.item_cart, parent, false)

        return CartViewHolder(
            view
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: CartViewHolder, position: Int) {
        val cart = list[position]
        // Both product and cartData must be non-null, because a null in either makes the !! throw
        // during binding.
        Glide
            .with(context)
            .load(cart.product!!.imagePath)
            .into(holder.itemView.findViewById(R.id.img_cart_order) as ImageView)
        (holder.itemView.findViewById(R.id.tv_order_name) as TextView).text = cart.product.name

        (holder.itemView.findViewById(R.id.tv_order_amount) as TextView).text = cart.quantity.toString()
        // Each cartData entry becomes one line, so {size=L, color=red} gives "size: L \ncolor: red
        // \n", and an empty map leaves the text blank.
        var extras = ""
        cart.cartData!!.forEach {
            extras += "${it.key}: ${it.value} \n"
        }
        (holder.itemView.findViewById(R.id.tv_order_details) as TextView).text = extras
        (holder.itemView.findViewById(R.id.tv_cart_order_price) as TextView).text =
            "${cart.price} ${AppPreference.getInstance()!!.countryCurrency}"

        // Listeners are set on every bind, so a recycled row always reports the entry it currently
        // shows.
        holder.itemView.findViewById<Button>(R.id.btn_remove)
            .setOnClickListener {
                itemClicked.removeItem(cart)
            }

        // Set visible on each bind so the quantity controls appear on every row.
        holder.itemView.findViewById<LinearLayout>(R.id.ll_order_controller).visibility = View.VISIBLE
        holder.itemView.findViewById<Button>(R.id.btn_increase)
            .setOnClickListener {
                itemClicked.increase(cart)
            }
        holder.itemView.findViewById<Button>(R.id.btn_decrease)
            .setOnClickListener {
                itemClicked.decrease(cart)
            }
        // Tapping the quantity text asks the listener for a typed amount instead of a single step
        // up or down.
        holder.itemView.findViewById<TextView>(R.id.tv_order_amount).setOnClickListener {
            itemClicked.customAmount(cart)
        }
    }




    class CartViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
