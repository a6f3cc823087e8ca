/*
 * Shows a chat thread in a RecyclerView and styles each message by its senderType as either a
 * member's or the client's. addMessage puts a new message at position 0, while setList adds a
 * batch after the existing ones. Both redraw the whole list. Tapping a message shows or hides its
 * send date.
 */
package com.norlafen.sindbad.view.adapter

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.norlafen.sindbad.R
import com.norlafen.sindbad.model.MessageModel
import com.norlafen.sindbad.uitl.getLayoutInflater
import kotlinx.android.synthetic.main.item_message.view.*

class MessageAdapter(private val context: Context) :
    RecyclerView.Adapter<MessageAdapter.MessageViewHolder>() {

    private var selected: CheckBox? = null
    // The list is public and mutable, so code that changes it directly must call a notify method
    // itself, as setList and addMessage do.
    val list: MutableList<MessageModel> = ArrayList()

    // Appends to the current messages instead of replacing them
    fun setList(newlist: List<MessageModel>) {
        list.addAll(newlist)
        notifyDataSetChanged()
    }

    fun addMessage(message: MessageModel) {
        // Index 0 puts the newest message first. For example, [a, b] becomes [m, a, b], and every
        // earlier message moves down one position.
        list.add(0, message)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        return MessageViewHolder(
            context.getLayoutInflater().inflate(
                R.layout.item_message,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        val model = list[position]
        // Tapping toggles the send date
        holder.itemView.setOnClickListener {
            holder.itemView.tv_send_date.visibility =
                if (holder.itemView.tv_send_date.visibility == View.VISIBLE) View.GONE
                else
                    View.VISIBLE
        }
        // senderType 0 is drawn with showMember; any other value, not only 1, is drawn as the
        // client's own message.
        if (model.senderType == 0)
            showMember(model, holder)
        else
            showClient(model, holder)

    }

    // Each position gets its own view type, so views are not recycled across messages
    override fun getItemViewType(position: Int): Int {
        return position
    }

    // Incoming style: the date is aligned to the end, and the sender label sits at the start and
    // is filled from msgModel.sender.
    private fun showMember(msgModel: MessageModel, holder: MessageViewHolder) {
        holder.itemView.tv_message.setBackgroundResource(R.drawable.shape_bg_incoming_message)
        holder.itemView.tv_send_date.gravity = Gravity.END
        holder.itemView.tv_sender_number.gravity = Gravity.START
        holder.itemView.tv_sender_number.text = msgModel.sender
        holder.itemView.tv_send_date.text = msgModel.date
        holder.itemView.tv_message.text = msgModel.text
    }

    // This mirrors showMember with the outgoing background and swapped alignments. The sender
    // label is the fixed "you" string instead of msgModel.sender.
    private fun showClient(msgModel: MessageModel, holder: MessageViewHolder) {
        holder.itemView.tv_message.setBackgroundResource(R.drawable.shape_bg_outgoing_message)
        holder.itemView.tv_send_date.gravity = Gravity.START
        holder.itemView.tv_sender_number.gravity = Gravity.END
        holder.itemView.tv_sender_number.text = context.getString(R.string.you)
        holder.itemView.tv_send_date.text = msgModel.date
        holder.itemView.tv_message.text = msgModel.text
    }

    class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface OnItemClick {
        fun itemSelected(item: MessageModel)
    }
}
