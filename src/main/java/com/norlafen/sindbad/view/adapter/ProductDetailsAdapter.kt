/*
 * Shows a product's detail groups, each as a row with a name and a nested RecyclerView of
 * sub-details that ProductSupDetailsAdapter fills. Tapping a row collapses or expands the nested
 * list with ExpandAnimation and swaps the arrow icon. The holder's `expanded` flag keeps track of
 * which state the row is in. Each bind builds a new sub-adapter from the current priceType and
 * passes the shared click callback down to it.
 */
package com.norlafen.sindbad.view.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norlafen.sindbad.R
import com.norlafen.sindbad.model.ProductModel
import com.norlafen.sindbad.uitl.ExpandAnimation
import com.norlafen.sindbad.uitl.getLayoutInflater

/**
 * Its own rows take no item clicks; the callback is only passed on to each nested
 * ProductSupDetailsAdapter.
 */
class ProductDetailsAdapter(private val context: Context, private val itemClicked: ProductSupDetailsAdapter.OnItemClick) :
    RecyclerView.Adapter<ProductDetailsAdapter.ProductDetailsViewHolder>() {
    var list: List<ProductModel.DetailsEntity> = ArrayList()
        set(newlist) {
            field = newlist
            notifyDataSetChanged()
        }
    /**
     * Read only when a row is bound, so set it before `list`; changing it later does not redraw
     * rows that are already bound.
     */
    var priceType: Int = 0
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductDetailsViewHolder {
        val view = context.getLayoutInflater().inflate(R.layout.item_product_details, parent, false)
        return ProductDetailsViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ProductDetailsViewHolder, position: Int) {
        val entity: ProductModel.DetailsEntity = list[position]
        // Each tap toggles the nested list and the arrow icon. Because expanded starts true, the
        // first tap collapses.
        holder.itemView.rootView.setOnClickListener(View.OnClickListener { view ->

            if (holder.expanded) {
                ExpandAnimation.collapse(holder.itemView.findViewById(R.id.rv_sup_details_list))
                holder.itemView.findViewById<ImageView>(R.id.img_expend_list).setImageResource(R.drawable.down)
                holder.expanded = false
            } else {
                ExpandAnimation.expand(holder.itemView.findViewById(R.id.rv_sup_details_list))
                holder.itemView.findViewById<ImageView>(R.id.img_expend_list).setImageResource(R.drawable.top)
                holder.expanded = true
            }
        })
        holder.itemView.findViewById<TextView>(R.id.tv_details_name).setText(entity.name);
        // A new layout manager and a new sub-adapter are created on every bind. subdetails must be
        // non-null, and they are assigned after setAdapter, so the sub-adapter's own list setter
        // fills it.
        holder.itemView.findViewById<RecyclerView>(R.id.rv_sup_details_list).setLayoutManager(LinearLayoutManager(context));
        val productSupDetailsAdapter = ProductSupDetailsAdapter(context, priceType, itemClicked);
        holder.itemView.findViewById<RecyclerView>(R.id.rv_sup_details_list).setAdapter(productSupDetailsAdapter);
        productSupDetailsAdapter.list = entity.subdetails!!
    }

    /**
     * Each position is its own view type, so a holder, and with it its expanded flag, is reused
     * only for the same row.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    interface OnItemClick {
        fun itemSelected(item: ProductModel.DetailsEntity)
    }

    class ProductDetailsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var expanded = true
    }
}
