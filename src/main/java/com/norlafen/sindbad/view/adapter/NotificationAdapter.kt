/*
 * Displays notification models in a RecyclerView, one inflated item_notification row per entry.
 * Assigning a new list to `list` refreshes the whole view through the observable delegate, and
 * getItemCount and onBindViewHolder then read from that list. Binding fills the time, title and
 * message texts, and loads the image through Glide only when the model has one. The row also
 * replays a fall-down animation every time it is bound.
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
import com.norlafen.sindbad.R
import com.norlafen.sindbad.model.NotificationModel
import com.norlafen.sindbad.uitl.getLayoutInflater

import kotlin.properties.Delegates

class NotificationAdapter(private val context: Context, private var itemClicked: OnItemClick) : RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder>() {
    private val selected: CheckBox? = null
    /**
     * Only assigning a new list triggers notifyDataSetChanged, because changing the list's
     * contents in place does not. The starting value is an empty list, so getItemCount returns 0
     * until a list is assigned.
     */
    var list: List<NotificationModel> by Delegates.observable(ArrayList()) { _, _, newlist ->
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
        return NotificationViewHolder(context.getLayoutInflater().inflate(R.layout.item_notification, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        val model = list[position]
        // Both branches set the image view's visibility. A reused holder therefore never keeps the
        // visibility left by the row it showed before.
        if (model.image != null) {
            holder.itemView.findViewById<ImageView>(R.id.img_notification).visibility = View.VISIBLE
            Glide.with(context).load(model.image).into(holder.itemView.findViewById<ImageView>(R.id.img_notification))
        } else
            holder.itemView.findViewById<ImageView>(R.id.img_notification).visibility = View.GONE

        holder.itemView.findViewById<TextView>(R.id.tv_notification_time).text = model.createdAt
        holder.itemView.findViewById<TextView>(R.id.tv_notification_title).text = model.title
        holder.itemView.findViewById<TextView>(R.id.tv_notification_message).text = model.body

        loadItemAnimation(holder.itemView)
    }

    /**
     * The animation has no position check, so it runs on every bind, including when a row scrolls
     * back into view.
     */
    private fun loadItemAnimation(view: View) {
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.item_animation_fall_down))
    }

    class NotificationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface OnItemClick {
        fun itemSelected(item: NotificationModel)
    }
}
