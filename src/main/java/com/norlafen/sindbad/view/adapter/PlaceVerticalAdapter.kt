/*
 * Binds a list of vendors to vertical RecyclerView rows showing image, name, a distance-or-address
 * line, a closed label and an optional expected arrival time. Replacing `list` triggers a full
 * refresh, and each `onBindViewHolder` reads the user's coordinates and language from the shared
 * `AppPreference` singleton to choose between the distance text and the address lookup. Taps go to
 * the `OnItemClick` callback only for open vendors. Every bind also plays a slide-in animation on
 * the row.
 */
package com.norlafen.sindbad.view.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.gms.maps.model.LatLng
import com.norlafen.sindbad.R
import com.norlafen.sindbad.data.AppPreference
import com.norlafen.sindbad.model.VendorsModel
import com.norlafen.sindbad.uitl.getAddressFromLocation
import com.norlafen.sindbad.uitl.getDistanceBetweenLocation
import com.norlafen.sindbad.uitl.getLayoutInflater
import de.hdodenhof.circleimageview.CircleImageView

class PlaceVerticalAdapter(
    private var context: Context,
    private var itemClicked: OnItemClick
) : RecyclerView.Adapter<PlaceVerticalAdapter.PlaceVerticalViewHolder>() {

    private var selected: CheckBox? = null
    /**
     * Singleton asserted non-null at construction; read on every bind for the user's coordinates
     * and language.
     */
    val preference: AppPreference = AppPreference.getInstance()!!

    /**
     * Assigning a new list swaps the whole dataset and calls `notifyDataSetChanged`, so every
     * visible row rebinds.
     */
    var list: List<VendorsModel> = arrayListOf()
        set(newlist) {
            field = newlist
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaceVerticalViewHolder {
        return PlaceVerticalViewHolder(
            context.getLayoutInflater()
                .inflate(R.layout.item_vertical_places, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: PlaceVerticalViewHolder, position: Int) {
        val model = list[position]
        Glide.with(context).load(model.image).into(holder.image)
        holder.itemView.findViewById<TextView>(R.id.tv_place_name).text = model.name
        // Show the distance when the user's location is known, otherwise the vendor's address
        if (preference.userLat != 0.0 && preference.userLng != 0.0) {
            // A coordinate of exactly 0.0 in either field counts as unknown, e.g. lat 0.0 with lng
            // 45.0 takes the address branch; vendor lat and lng must be non-null in both branches
            // or `!!` throws.
            holder.itemView.findViewById<TextView>(R.id.tv_place_distance).text =
                getDistanceBetweenLocation(
                    LatLng(
                        model.lat!!.toDouble(),
                        model.lng!!.toDouble()
                    ),
                    LatLng(
                        preference.userLat,
                        preference.userLng
                    ),
                    context
                )
        } else {
            // The distance TextView itself is passed as the target of the address lookup instead
            // of a string being assigned here.
            getAddressFromLocation(
                context,
                preference.language,
                model.lat!!.toDouble(),
                model.lng!!.toDouble(),
                holder.itemView.findViewById(R.id.tv_place_distance)
            )
        }
        if (model.isOpen) {
            // Both branches set the listener and the label because a recycled holder keeps the
            // previous row's state; closed vendors get a null listener, so tapping does nothing.
            holder.itemView.setOnClickListener { itemClicked.itemSelected(model, position) }
            holder.itemView.findViewById<TextView>(R.id.tv_close).visibility = View.GONE
        } else {
            holder.itemView.setOnClickListener(null)
            holder.itemView.findViewById<TextView>(R.id.tv_close).visibility = View.VISIBLE
        }
        // The arrival line appears only for text longer than two characters, e.g. "15" stays
        // hidden while "15 min" shows; a null value throws.
        if (model.expectedArrivalTime!!.length > 2) {
            holder.itemView.findViewById<TextView>(R.id.tv_expect_deliver_time).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tv_expect_deliver_time).text =
                context.getString(R.string.expected_arrival_time) + " " + model.expectedArrivalTime
        } else holder.itemView.findViewById<TextView>(R.id.tv_expect_deliver_time).visibility = View.GONE
        // Runs on every bind, so rows also animate again when scrolled back into view.
        animationItem(holder.itemView)
    }

    private fun animationItem(itemView: View) {
        val animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left)
        itemView.startAnimation(animation)
    }

    interface OnItemClick {
        fun itemSelected(item: VendorsModel, position: Int)
    }

    /**
     * Only the image view is cached; other views are looked up with `findViewById` on each bind.
     */
    class PlaceVerticalViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: CircleImageView = itemView.findViewById(R.id.img_product_image)
    }
}
