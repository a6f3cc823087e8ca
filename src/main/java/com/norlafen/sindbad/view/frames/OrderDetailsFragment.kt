/*
 * Shows one order: its product lines, delivery place, user note, costs and a status button. The
 * order arrives as a JSON string under "order_item" in the fragment arguments, and
 * onActivityCreated parses it into an OrderModel with Gson. onCreateView sets up the toolbar and
 * onViewCreated keeps the NavController. onActivityCreated then runs initViews, onClick and
 * bindOrderToView in that order, and bindOrderToView ends by styling the status button through
 * setButtonStatus. The chat button opens MessageActivity with a JSON ChatRoomModel. In status 2
 * the status button opens TrackUserActivity, and the adapter's rateItem callback navigates to the
 * rate screen.
 */
package com.norlafen.sindbad.view.frames

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.norlafen.sindbad.R
import com.norlafen.sindbad.model.ChatRoomModel
import com.norlafen.sindbad.model.OrderModel
import com.norlafen.sindbad.uitl.getAddressFromLocation
import com.norlafen.sindbad.view.activity.MainAppContentActivity
import com.norlafen.sindbad.view.activity.MessageActivity
import com.norlafen.sindbad.view.activity.TrackUserActivity
import com.norlafen.sindbad.view.adapter.OrderDetailsAdapter

class OrderDetailsFragment : Fragment(), OrderDetailsAdapter.OnItemClick {
    private lateinit var activity: MainAppContentActivity
    private lateinit var adapter: OrderDetailsAdapter
    private lateinit var model: OrderModel
    private lateinit var navController: NavController
    /**
     * Filled by parsing the order's "lat,lng" location string in bindOrderToView.
     */
    private lateinit var deliveryLocation: LatLng

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        activity = MainAppContentActivity.getInstance()
        activity.toolbar.showToolbarName(getString(R.string.order_details))
        activity.toolbar.showBackArrow(true)
        return inflater.inflate(R.layout.fragment_order_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navController = Navigation.findNavController(view)
    }

    /**
     * This runs after onViewCreated, so requireView() and navController are ready. initViews()
     * must come before bindOrderToView(), because it creates the adapter and shows the dialog that
     * bindOrderToView() hides.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val gson = Gson()
        // requireArguments() throws if the fragment has no arguments, and the !! throws if the
        // "order_item" key is missing.
        model = gson.fromJson(requireArguments().getString("order_item")!!, OrderModel::class.java)
        initViews()
        onClick()
        bindOrderToView()
    }

    private fun onClick() {
        // The listener is attached for every status, but setButtonStatus hides the chat button
        // except in status 2.
        requireView().findViewById<Button>(R.id.btn_open_chat).setOnClickListener {
            val intent = Intent(requireContext(), MessageActivity::class.java)
            val gson = Gson()
            intent.putExtra(
                "OrderModel", gson.toJson(
                    ChatRoomModel(
                        model.id, model.client?.fcmToken!!, model.member?.fcmToken!!,
                        model.client?.mobile!!, model.member?.mobile!!,
                    )
                )
            )
            startActivity(intent)
        }
    }

    private fun bindOrderToView() {
        activity.hideDialog()
        with(requireView()) {
            // The layout that holds the order contents is shown and the empty state is hidden.
            findViewById<LinearLayout>(R.id.ll_cart_found).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_cart_empty).visibility = View.GONE
        }
        // The adapter gets the order status along with the cart lines.
        adapter.orderStatus = model.statusId
        adapter.list = model.carts!!
        requireView().findViewById<RecyclerView>(R.id.rv_user_orders).scheduleLayoutAnimation()
        //set To view [Delivery place and user note]
        deliveryLocation = getLocationFromString(model.location!!)
        // getAddressFromLocation is given the target TextView and the preferred language, and
        // writes the place name into it.
        getLocationName(deliveryLocation)
        requireView().findViewById<TextView>(R.id.tv_user_note).text =
            getString(R.string.user_note) + model.notes
        //set To view [price Costing state]
        requireView().findViewById<TextView>(R.id.tv_order_total).text =
            "${model.price} ${activity.preference.countryCurrency}"
        // Every amount is shown as the value, a space, then the preference's currency; for example
        // a delivery cost of 5.0 with currency "X" reads "5.0 X".
        requireView().findViewById<TextView>(R.id.tv_delivery_cost).text =
            "${model.deliveryCost} ${activity.preference.countryCurrency}"
        requireView().findViewById<TextView>(R.id.tv_tax_cost).text =
            "${model.tax} ${activity.preference.countryCurrency}"
        requireView().findViewById<TextView>(R.id.tv_total_cost).text =
            "${model.totalPrice} ${activity.preference.countryCurrency}"
        setButtonStatus(model.statusId)
    }

    private fun setButtonStatus(statusId: Int) {
        // 1 means preparing: chat hidden, gray button, not clickable. 2 shows chat and a gold,
        // clickable track button. 3 means delivered: chat hidden, green button, not clickable. Any
        // other value changes neither button, so the layout's defaults remain.
        when (statusId) {
            1 -> {
                requireView().findViewById<Button>(R.id.btn_open_chat).visibility = View.GONE
                changeButtonStatus(R.string.preparing, R.color.gray, false)
            }
            2 -> {
                requireView().findViewById<Button>(R.id.btn_open_chat).visibility = View.VISIBLE
                changeButtonStatus(R.string.track_order, R.color.gold, true)
                // Only status 2 gets a click listener; the tracking screen receives the client's
                // and the member's mobile numbers.
                requireView().findViewById<Button>(R.id.btn_change_status).setOnClickListener {
                    val intent = Intent(requireContext(), TrackUserActivity::class.java)
                    intent.putExtra("USER_NUMBER", model.client?.mobile!!)
                    intent.putExtra("DELIVERY_NUMBER", model.member?.mobile!!)
                    startActivity(intent)
                }
            }
            3 -> {
                requireView().findViewById<Button>(R.id.btn_open_chat).visibility = View.GONE
                changeButtonStatus(R.string.order_deleviry_done, R.color.green, false)
            }
        }
    }

    private fun changeButtonStatus(stringId: Int, colorId: Int, isClickable: Boolean) {
        with(requireView().findViewById<Button>(R.id.btn_change_status)) {
            text = getString(stringId)
            // colorId is passed as a background resource, so the button's whole background becomes
            // that color.
            setBackgroundResource(colorId)
            this.isClickable = isClickable
        }
    }

    private fun getLocationName(location: LatLng) {
        getAddressFromLocation(
            requireContext(), activity.preference.language, location.latitude, location.longitude,
            requireView().findViewById(R.id.tv_user_delivery_location_place)
        )
    }

    private fun getLocationFromString(locationString: String): LatLng {
        // "24.7,46.6" splits into ["24.7", "46.6"] and gives LatLng(24.7, 46.6). Parts after the
        // second are ignored, fewer than two parts throws an index error, and a non-numeric part
        // throws NumberFormatException.
        val values = locationString.split(",")
        return LatLng(values[0].toDouble(), values[1].toDouble())
    }

    private fun initViews() {
        requireView().findViewById<RecyclerView>(R.id.rv_user_orders).layoutManager =
            LinearLayoutManager(context)
        // Passing this as OnItemClick routes the adapter's rate taps to rateItem.
        adapter = OrderDetailsAdapter(requireContext(), this@OrderDetailsFragment)
        requireView().findViewById<RecyclerView>(R.id.rv_user_orders).adapter = adapter
        activity.showDialog()
    }

    companion object {
        /**
         * This creates the fragment with no arguments; "order_item" must still be supplied before
         * onActivityCreated runs, or parsing fails.
         */
        fun newInstance() = OrderDetailsFragment()
    }

    override fun rateItem(productId: Int) {
        val bundle = bundleOf("product_id" to productId)
        // This uses the navController saved in onViewCreated and passes the product id under
        // "product_id".
        navController.navigate(R.id.action_orderDetailsFragment_to_rateFragment, bundle)
    }
}
