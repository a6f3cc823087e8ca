/*
 * Lists vendor category names as tappable labels, with one label highlighted gold and the rest
 * white. A tap clears the previous highlight, reports the vendor through OnItemClick and
 * highlights the tapped label. The first row is highlighted when it is first bound, without
 * calling the callback.
 */
package com.norlafen.sindbad.view.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norlafen.sindbad.R
import com.norlafen.sindbad.model.VendorCategoryModel
import com.norlafen.sindbad.uitl.getLayoutInflater

class VendorsNameAdapter(
    private val context: Context,
    private var clickPosition: Int,
    private var itemClicked: OnItemClick): RecyclerView.Adapter<VendorsNameAdapter.VendorsNameViewHolder>() {

    var list: List<VendorCategoryModel> = ArrayList()
        set(newlist) {
            field = newlist
            notifyDataSetChanged()
        }
    /**
     * The label that is currently highlighted. All rows share it, so the next tap can restore its
     * white background.
     */
    private var selected: TextView? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VendorsNameAdapter.VendorsNameViewHolder {
        val viewHolder =
            context.getLayoutInflater().inflate(R.layout.item_vendor_name, parent, false)
        return VendorsNameViewHolder(viewHolder)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: VendorsNameAdapter.VendorsNameViewHolder, position: Int) {
        val vendorsModel = list.get(position)
        holder.itemView.findViewById<TextView>(R.id.tv_vendor_name).text = vendorsModel.name

        holder.itemView.setOnClickListener {

            // The reset comes before the new highlight, so tapping the same row twice leaves it
            // gold, not white.
            selected?.setBackgroundResource(R.drawable.vendor_white_background)
            itemClicked.itemSelected(vendorsModel)
            holder.itemView.findViewById<TextView>(R.id.tv_vendor_name)
                .setBackgroundResource(R.drawable.vendor_gold_background)
            selected = holder.itemView.findViewById<TextView>(R.id.tv_vendor_name)
        }

        // This applies only while nothing is selected. After the first highlight or any tap, later
        // binds of row 0 leave the highlight where it is.
        if (position == 0 && selected == null) {
            holder.itemView.findViewById<TextView>(R.id.tv_vendor_name)
            .setBackgroundResource(R.drawable.vendor_gold_background)
            selected = holder.itemView.findViewById<TextView>(R.id.tv_vendor_name)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Each position has its own view type, so row views are not reused for other positions and
        // selected keeps pointing at the right label.
        return position
    }

    interface OnItemClick {
        fun itemSelected(item: VendorCategoryModel)
    }

    class VendorsNameViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)




}
