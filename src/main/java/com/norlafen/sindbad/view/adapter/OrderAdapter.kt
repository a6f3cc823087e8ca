/*
 * Shows orders as rows with a number, a date, the total price and a message badge, plus status
 * markers chosen by statusId. Assigning `list` redraws every row. onBindViewHolder fills each row
 * and wires a click that passes the row's OrderModel to OnItemClick. getItemViewType returns the
 * position, so each position has its own view type. lastPosition is state shared across binds: it
 * lets only rows further down than any row animated so far slide in.
 */
package com.norlafen.sindbad.view.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.norlafen.sindbad.R
import com.norlafen.sindbad.data.AppPreference
import com.norlafen.sindbad.model.OrderModel
import com.norlafen.sindbad.uitl.getLayoutInflater

import kotlin.properties.Delegates

class OrderAdapter(private val context: Context, private var itemClicked: OnItemClick) : RecyclerView.Adapter<OrderAdapter.OrderViewHolder>() {
    /**
     * Assigning a new list redraws all rows. lastPosition is not reset here, so after a new list,
     * rows at or above the old lastPosition bind without animating.
     */
    var list: List<OrderModel> by Delegates.observable(ArrayList()) { _, _, newlist ->
        notifyDataSetChanged()
    }
    /**
     * This is the highest position animated so far. Because it starts at 0, row 0 never animates,
     * since 0 > 0 is false.
     */
    private var lastPosition: Int = 0
    /**
     * AppPreference.getInstance() must already return non-null when the adapter is built.
     * Otherwise the !! throws while the adapter is being constructed.
     */
    private val preference = AppPreference.getInstance()!!

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderViewHolder {
        return OrderViewHolder(context.getLayoutInflater().inflate(R.layout.item_order, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: OrderViewHolder, position: Int) {
        val orderModel = list[position]
        // Each label comes from a string resource followed by one space and the value, e.g. the
        // order_number text, a space, then 42.
        holder.itemView.findViewById<TextView>(R.id.tv_order_number).text = context.getString(R.string.order_number) + " " + orderModel.id
        holder.itemView.findViewById<TextView>(R.id.tv_order_date).text = context.getString(R.string.order_date) + " " + orderModel.createdAt
        holder.itemView.findViewById<TextView>(R.id.tv_order_price).text = orderModel.totalPrice.toString() + " " + preference.countryCurrency

        // The badge shows only when the preference flag for this order id is set and statusId is
        // not 3. Both branches set visibility so a rebound row is always explicit.
        if (preference.getOrderMessageBadgeStatus(orderModel.id) && orderModel.statusId != 3)
            holder.itemView.findViewById<TextView>(R.id.tv_order_badge).visibility = View.VISIBLE
        else holder.itemView.findViewById<TextView>(R.id.tv_order_badge).visibility = View.GONE

        // Status 1 makes both markers gray. Status 2 turns the second marker gold. Status 3 turns
        // the second marker gold and the third green with the true_white drawable. Any other value
        // changes nothing, so the row keeps the backgrounds from the layout or from an earlier
        // bind.
        when (orderModel.statusId) {
            1 -> {
                holder.itemView.findViewById<TextView>(R.id.tv_status_two).setBackgroundResource(R.drawable.gray_background_circle)
                holder.itemView.findViewById<ImageView>(R.id.img_status_three).setBackgroundResource(R.drawable.gray_background_circle)
                Glide.with(context).load(R.drawable.true_black).into(holder.itemView.findViewById<ImageView>(R.id.img_status_three))
            }
            2 -> {
                holder.itemView.findViewById<TextView>(R.id.tv_status_two).setBackgroundResource(R.drawable.gold_background_circle)
                holder.itemView.findViewById<ImageView>(R.id.img_status_three).setBackgroundResource(R.drawable.gray_background_circle)
                Glide.with(context).load(R.drawable.true_black).into(holder.itemView.findViewById<ImageView>(R.id.img_status_three))
            }
            3 -> {
                holder.itemView.findViewById<TextView>(R.id.tv_status_two).setBackgroundResource(R.drawable.gold_background_circle)
                holder.itemView.findViewById<ImageView>(R.id.img_status_three).setBackgroundResource(R.drawable.green_background_circle)
                Glide.with(context).load(R.drawable.true_white).into(holder.itemView.findViewById<ImageView>(R.id.img_status_three))
            }
        }

        // The listener captures this bind's orderModel, and a later bind replaces it with the new
        // model.
        holder.itemView.setOnClickListener {
            itemClicked.itemSelected(orderModel)
        }

        loadItemAnimation(holder.itemView, position)
    }

    /**
     * Binding positions 0, 1 and 2 animates 1 and 2 and leaves lastPosition at 2. Scrolling back
     * to 1 then shows it without animation.
     */
    private fun loadItemAnimation(view: View, position: Int) {
        if (position > lastPosition) {
            view.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left))
            lastPosition = position
        }
    }

    // Every position gets its own view type, so holders are never shared between rows
    override fun getItemViewType(position: Int): Int = position

    class OrderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface OnItemClick {
        fun itemSelected(item: OrderModel)
    }
}
