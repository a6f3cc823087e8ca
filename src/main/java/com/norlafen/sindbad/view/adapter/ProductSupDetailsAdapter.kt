/*
 * Shows a product's sub-detail options as a list of radio rows. Each row has a name and a price,
 * taken per kilo or per piece depending on the priceType fixed at construction. Tapping a row
 * reports the item through OnItemClick and moves the single check mark to that row. Binding the
 * first row triggers the tap itself, so the first option starts selected and reported.
 */
package com.norlafen.sindbad.view.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norlafen.sindbad.R
import com.norlafen.sindbad.data.AppPreference
import com.norlafen.sindbad.model.ProductModel
import com.norlafen.sindbad.uitl.getLayoutInflater

class ProductSupDetailsAdapter(
    private val context: Context,
    private val priceType: Int,
    private var itemClicked: OnItemClick):RecyclerView.Adapter<ProductSupDetailsAdapter.ProductSupDetailsViewHolder>() {

    /**
     * Assigning a new list redraws every row; row views are kept per position (see
     * getItemViewType).
     */
    var list: List<ProductModel.SubdetailsEntity> = ArrayList()
        set(newlist) {
            field = newlist
            notifyDataSetChanged()
        }
    /**
     * The RadioButton that is currently checked. All rows share it, so a new tap can uncheck the
     * previous one.
     */
    private var selected: RadioButton? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductSupDetailsViewHolder {
        val viewHolder =
            context.getLayoutInflater().inflate(R.layout.item_product_sup_details, parent, false)
        return ProductSupDetailsViewHolder(viewHolder)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ProductSupDetailsViewHolder, position: Int) {
        val model = list.get(position)
        // A value of 0 picks the per-kilo price and 1 the per-piece price. Any other value leaves
        // the price and name text as the layout sets them.
        when (priceType) {
            0 -> {
                setPriceToKilo(holder, model)
            }

            1 -> {
                setPriceToPiece(holder, model)
            }
        }

        holder.itemView.setOnClickListener {
            itemClicked.itemSelected(model)
            // The old button is unchecked first so that only one row stays checked. On the first
            // tap selected is null, so nothing is unchecked.
            selected?.isChecked = false
            holder.itemView.findViewById<RadioButton>(R.id.rb_detail_checked).isChecked = true
            selected = holder.itemView.findViewById<RadioButton>(R.id.rb_detail_checked)
        }

        // This runs every time row 0 is bound, so the first item can be reported again after a
        // list change or a rebind.
        if (position == 0)
        holder.itemView.callOnClick()
    }

    private fun setPriceToKilo(holder: ProductSupDetailsViewHolder, model: ProductModel.SubdetailsEntity) {
        val price = holder.itemView.findViewById<TextView>(R.id.tv_details_price)
        // AppPreference.getInstance() must be non-null here, or !! throws. The text is the price,
        // then a space, then the currency.
        price.text =
            "${model.priceByKilo} ${AppPreference.getInstance()!!.countryCurrency}"

        val checkButton = holder.itemView.findViewById<RadioButton>(R.id.rb_detail_checked)
        checkButton.text = model.name
    }

    private fun setPriceToPiece(holder: ProductSupDetailsViewHolder, model: ProductModel.SubdetailsEntity) {
        val price = holder.itemView.findViewById<TextView>(R.id.tv_details_price)
        price.text =
            "${model.priceByPiece} ${AppPreference.getInstance()!!.countryCurrency}"

        val checkButton = holder.itemView.findViewById<RadioButton>(R.id.rb_detail_checked)
        checkButton.text = model.name
    }

    override fun getItemViewType(position: Int): Int {
        // Each position gets its own view type, so a row view is never recycled for another
        // position. This keeps the stored RadioButton tied to its own item.
        return position
    }

    interface OnItemClick {
        fun itemSelected(item: ProductModel.SubdetailsEntity)
    }

    class ProductSupDetailsViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)



}
