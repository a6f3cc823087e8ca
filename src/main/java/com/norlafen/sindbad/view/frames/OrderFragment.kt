/*
 * Shows the orders returned by OrderViewModel in one list with two tabs: orders with statusId 1 or
 * 2 appear under the active button and orders with statusId 3 under the finished button. When the
 * view is created, the RecyclerView gets an OrderAdapter, the LiveData observers are attached, a
 * progress dialog opens and the orders are requested. The success observer stores the result in
 * reverse order and opens the active tab. Both tab handlers filter that stored list. Tapping an
 * item passes it as JSON to the details screen.
 */
package com.norlafen.sindbad.view.frames

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.norlafen.sindbad.R
import com.norlafen.sindbad.model.OrderModel
import com.norlafen.sindbad.view.activity.MainAppContentActivity
import com.norlafen.sindbad.view.adapter.OrderAdapter
import com.norlafen.sindbad.viewmodel.OrderViewModel

class OrderFragment : Fragment(), OrderAdapter.OnItemClick {
    lateinit var activity: MainAppContentActivity
    private lateinit var orderViewModel: OrderViewModel
    private lateinit var navController: NavController
    private lateinit var adapter: OrderAdapter
    /**
     * Holds the full, unfiltered result of the last load. It stays empty until the first success,
     * so tapping either tab before then shows an empty list.
     */
    private var ordersList: List<OrderModel> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The toolbar, dialog and bottom-navigation calls in this class all go through this
        // activity instance.
        activity = MainAppContentActivity.getInstance()
        activity.toolbar.showToolbarName(getString(R.string.title_order))
        // ViewModelProvider(this) scopes the view model to this fragment, not to the activity.
        orderViewModel = ViewModelProvider(this).get(OrderViewModel::class.java)
        return inflater.inflate(R.layout.fragment_order, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        navController = Navigation.findNavController(view)
        // The adapter is created here because loadData attaches it to the RecyclerView on the next
        // line.
        adapter = OrderAdapter(requireContext(),this)
        loadData()
        observeData()
        onClick()
        // Whichever observer fires, the success one or the error one, closes this dialog.
        activity.showDialog()
        // The request is sent after the observers are attached. Its result arrives through
        // mutableLiveData or onErrorThrowableMutableLiveData.
        orderViewModel.getUserOrders()
    }

    private fun onClick() {
        requireView().findViewById<Button>(R.id.btn_finished_order).setOnClickListener{
            showDeliveredOrders()
        }
        requireView().findViewById<Button>(R.id.btn_active_order).setOnClickListener{
            showUndeliveredOrders()
        }

    }

    /**
     * For statuses [1, 3, 2] this tab keeps only the order with status 3. An order with any status
     * other than 1, 2 or 3 appears in neither tab.
     */
    private fun showDeliveredOrders() {
        var ordersListDelivered: MutableList<OrderModel> = ArrayList()
        for (order in ordersList) {
            if (order.statusId == 3)
                ordersListDelivered.add(order)
        }
        // Assigning list replaces the adapter's data. scheduleLayoutAnimation then replays the
        // list's entry animation on the next layout.
        adapter.list = ordersListDelivered
        requireView().findViewById<RecyclerView>(R.id.rv_order_list).scheduleLayoutAnimation()
        requireView().findViewById<Button>(R.id.btn_active_order).setBackgroundResource(R.drawable.unselected_button_right_corner)
        requireView().findViewById<Button>(R.id.btn_finished_order).setBackgroundResource(R.drawable.selected_button_left_corner)
        requireView().findViewById<Button>(R.id.btn_active_order).setTextColor(activity.getColor(R.color.black))
        requireView().findViewById<Button>(R.id.btn_finished_order).setTextColor(activity.getColor(R.color.white))

    }

    private fun showUndeliveredOrders() {
        var ordersListUndelivered: MutableList<OrderModel> = ArrayList()
        for (order in ordersList) {
            // This filter mirrors showDeliveredOrders, and the button highlight is swapped toward
            // the active button.
            if (order.statusId == 1 || order.statusId==2)
                ordersListUndelivered.add(order)
        }
        adapter.list = ordersListUndelivered
        requireView().findViewById<RecyclerView>(R.id.rv_order_list).scheduleLayoutAnimation()
        requireView().findViewById<Button>(R.id.btn_finished_order).setBackgroundResource(R.drawable.unselected_button_right_corner)
        requireView().findViewById<Button>(R.id.btn_active_order).setBackgroundResource(R.drawable.selected_button_left_corner)
        requireView().findViewById<Button>(R.id.btn_finished_order).setTextColor(activity.getColor(R.color.black))
        requireView().findViewById<Button>(R.id.btn_active_order).setTextColor(activity.getColor(R.color.white))
    }

    private fun observeData() {
        Log.d("OrderLog", "observeData:")
        orderViewModel.mutableLiveData.observe(viewLifecycleOwner, Observer {
            activity.hideDialog()
            // The list is reversed, so [A, B, C] is shown as [C, B, A]. The !! throws if a null
            // list is posted.
            ordersList = it!!.reversed()
            // Every load resets the screen to the active tab, even if the finished tab was
            // selected.
            showUndeliveredOrders()
            activity.navigation.hideBadgeOrder()

            // This check looks only at the active tab's filtered list. If every order has status
            // 3, the empty view still shows.
            if(adapter.list.isEmpty())
                requireView().findViewById<LinearLayout>(R.id.rl_orders_empty).visibility=View.VISIBLE
            else
                requireView().findViewById<LinearLayout>(R.id.rl_orders_empty).visibility=View.GONE
        })

        orderViewModel.onErrorThrowableMutableLiveData.observe(viewLifecycleOwner, Observer {
            Log.d("OrderLog", "observeData: ${it.errorMessage}")
            // On error the empty view is shown whatever data was shown before.
            requireView().findViewById<LinearLayout>(R.id.rl_orders_empty).visibility=View.VISIBLE
            activity.hideDialog()
            it.errorHandler(activity)
        })

    }

    private fun loadData() {
        requireView().findViewById<RecyclerView>(R.id.rv_order_list).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rv_order_list).adapter = adapter
    }

    /**
     * The order is sent as a JSON string under the key "order_item", so the details screen must
     * parse it back into an OrderModel.
     */
    override fun itemSelected(item: OrderModel) {
        var gson = Gson()
        val myJson: String = gson.toJson(item)
        navController.navigate(R.id.action_navigation_order_to_orderDetailsFragment, bundleOf("order_item" to myJson))
    }

    override fun onResume() {
        super.onResume()
        // The cart shortcut is turned on again each time the fragment resumes, and it points at
        // this screen's cart action.
        activity.toolbar.showCartLayout(true)
        activity.toolbar.cartLayoutDirectionTo(R.id.action_navigation_order_to_cartFragment)
    }
}
