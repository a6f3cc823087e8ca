/*
 * Shows the user's cart and drives checkout from it. onCreateView inflates the layout and takes
 * the host activity. onActivityCreated then wires the list, the click handlers and the LiveData
 * observers, in that order. Each user action shows the host's progress dialog and calls a
 * CartViewModel method, and the matching observer hides the dialog and updates the views. The
 * delivery point is kept in lat, lng and location: the map screen or the stored preference fills
 * them, and validation turns them into the location string sent at checkout. cartModel is set only
 * when the cart LiveData emits, so checkout and coupon math depend on a cart having loaded first.
 */
package com.norlafen.sindbad.view.frames

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norlafen.sindbad.R
import com.norlafen.sindbad.data.AppPreference
import com.norlafen.sindbad.model.CartModel
import com.norlafen.sindbad.model.body_model.CheckOutBody
import com.norlafen.sindbad.uitl.ExpandAnimation
import com.norlafen.sindbad.uitl.getAddressFromLocation
import com.norlafen.sindbad.view.activity.MainAppContentActivity
import com.norlafen.sindbad.view.activity.MapsActivity
import com.norlafen.sindbad.view.adapter.CartAdapter
import com.norlafen.sindbad.viewmodel.CartViewModel

/**
 * Implementing CartAdapter.OnItemClick lets the adapter's row controls call removeItem, increase,
 * decrease and customAmount here.
 */
class CartFragment : Fragment(), CartAdapter.OnItemClick {

    private lateinit var activity: MainAppContentActivity
    private lateinit var viewModel: CartViewModel
    private lateinit var adapter: CartAdapter
    private lateinit var cartModel: CartModel
    private lateinit var navController: NavController
    /**
     * Stays empty until a map pick or validation() fills it as "lat,lng". It is the location value
     * sent in the checkout body.
     */
    private var location = ""
    /**
     * Both coordinates start from the stored delivery point. A value of 0.0 in both is treated as
     * no location chosen by validation() and initVariables().
     */
    private var lat =AppPreference.getInstance()!!.deliveryLat
    private var lng = AppPreference.getInstance()!!.deliveryLng

    companion object {
        fun newInstance() = CartFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // The host comes from a static getInstance rather than the attached activity. It supplies
        // the dialogs, toasts, toolbar and preferences used throughout.
        activity =MainAppContentActivity.getInstance()
        activity.toolbar.showBackArrow(true)
        return inflater.inflate(R.layout.fragment_cart, container, false)
    }

    /**
     * This runs after onViewCreated, so requireView() and navController are ready when the
     * listeners and observers are set up.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initVariables()
        onClick()
        observeData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The controller is only used by the checkout observer to leave this screen.
        navController = Navigation.findNavController(view)
    }

    private fun onClick() {

        requireView().findViewById<RelativeLayout>(R.id.rl_location).setOnClickListener {
            val intent = Intent(requireContext(), MapsActivity::class.java)
            // Request code 18 is the one onActivityResult matches to accept coordinates from the
            // map screen.
            startActivityForResult(intent, 18)
        }

        /* open order note */
        requireView().findViewById<LinearLayout>(R.id.tv_add_note).setOnClickListener {
            // Toggles the note field: it collapses if shown and expands otherwise.
            if (requireView().findViewById<EditText>(R.id.et_note).visibility == View.VISIBLE)
                ExpandAnimation.collapse(requireView().findViewById(R.id.et_note))
            else
                ExpandAnimation.expand(requireView().findViewById(R.id.et_note))
        }

        /* open coupon */
        requireView().findViewById<TextView>(R.id.tv_add_coupon).setOnClickListener {
            if (requireView().findViewById<EditText>(R.id.et_coupon).visibility == View.VISIBLE)
                ExpandAnimation.collapse(requireView().findViewById(R.id.et_coupon))
            else
                ExpandAnimation.expand(requireView().findViewById(R.id.et_coupon))
        }

        /* editText coupon action check */
        requireView().findViewById<EditText>(R.id.et_coupon).setOnTouchListener(View.OnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                // Index 2 of compoundDrawables is the right-hand drawable. The tap counts as a
                // press on that icon when its raw X is within the icon's width of the field's
                // right edge. Only then is the coupon submitted and the touch consumed.
                if (event!!.rawX >= requireView().findViewById<EditText>(R.id.et_coupon).right - (requireView().findViewById<EditText>(
                        R.id.et_coupon).compoundDrawables[2].bounds.width())
                ) {
                    val coupon = requireView().findViewById<EditText>(R.id.et_coupon).text.toString()

                    // A blank coupon never reaches the server; the field takes focus and shows the
                    // required error instead.
                    if (!coupon.isBlank()) {
                        activity.showDialog()
                        viewModel.checkCoupon(coupon)
                    } else {
                        requireView().findViewById<EditText>(R.id.et_coupon).requestFocus()
                        requireView().findViewById<EditText>(R.id.et_coupon).error =
                            getString(R.string.required_failed)
                    }
                    // Returning true stops this tap from also acting as normal editing. Any other
                    // touch returns false, so the EditText handles it as usual.
                    return@OnTouchListener true
                }
            }
            false
        })

        /* checkout */
        requireView().findViewById<Button>(R.id.btn_checkout).setOnClickListener {
            // validation() may fill location from lat and lng, so it must run before the body is
            // built.
            if (validation()) {
                activity.showDialog()
                // The body carries the note with a trailing space, the id of every cart item, the
                // location string and the coupon text, which may be empty. cartModel must already
                // have been assigned by the cart observer.
                viewModel.checkOut(CheckOutBody(
                    1,
                    requireView().findViewById<EditText>(R.id.et_note).text.toString() + " ",
                    cartModel.carts!!.map { it.id },
                    location,
                    requireView().findViewById<EditText>(R.id.et_coupon).text.toString()

                ))
            }
        }
    }

    private fun validation(): Boolean {

        // Example: with no location and both coordinates 0.0, a toast is shown and false is
        // returned. With stored coordinates 30.1 and 31.2, location becomes "30.1,31.2".
        if (location.isBlank() && lat == 0.0 && lng == 0.0) {
            activity.showToast(getString(R.string.choose_location_to_continue), requireView())
            return false
        }

        if (location.isBlank() && lat != 0.0 && lng != 0.0)
            location = "$lat,$lng"

        return true
    }

    private fun initVariables() {
        // The view model is scoped to this fragment, so its LiveData lives as long as the
        // fragment.
        viewModel = ViewModelProvider(this).get(CartViewModel::class.java)
        requireView().findViewById<RecyclerView>(R.id.rv_user_orders).layoutManager =
            LinearLayoutManager(context)
        adapter = CartAdapter(requireContext(), this)
        requireView().findViewById<RecyclerView>(R.id.rv_user_orders).adapter = adapter
        // The dialog shown here is hidden by either the cart observer or the error observer,
        // whichever fires.
        activity.showDialog()
        viewModel.getCart()

        /* set the location name */
        if (lat != 0.0 && lng != 0.0)
            getAddressFromLocation(requireContext(),
                activity.preference.language,
                lat,
                lng,
                requireView().findViewById<TextView>(R.id.tv_delivery_location_place))
    }

    private fun observeData() {
        // On any failed request the dialog is hidden. If the list has no items yet, the empty-cart
        // layout replaces the cart. The error object then reports itself through errorHandler.
        viewModel.onErrorThrowableMutableLiveData.observe(viewLifecycleOwner) {

            activity.hideDialog()

            if (adapter.list.isEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.ll_cart_found).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.rl_cart_empty).visibility =
                    View.VISIBLE
            }
            it.errorHandler(activity)

        }

        // This fires for the first load and for each reload that removeFromCartLiveData triggers.
        // It is the only place cartModel is assigned.
        viewModel.mutableLiveData.observe(viewLifecycleOwner) {
            activity.hideDialog()
            cartModel = it
            if (cartModel.carts!!.isNotEmpty()) {

                requireView().findViewById<LinearLayout>(R.id.ll_cart_found).visibility =
                    View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.rl_cart_empty).visibility =
                    View.GONE
                // The adapter receives a mutable copy of the carts list.
                adapter.list = cartModel.carts!!.toMutableList()
                requireView().findViewById<RecyclerView>(R.id.rv_user_orders)
                    .scheduleLayoutAnimation()


                // Each amount is shown with the country currency from preferences appended.
                requireView().findViewById<TextView>(R.id.tv_order_total).text =
                    cartModel.totalCartsPrice.toString() + " " + activity.preference.countryCurrency
                requireView().findViewById<TextView>(R.id.tv_delivery_cost).text =
                    cartModel.deliveryCost.toString() + " " + activity.preference.countryCurrency
                requireView().findViewById<TextView>(R.id.tv_tax_cost).text =
                    cartModel.tax.toString() + " " + activity.preference.countryCurrency
                requireView().findViewById<TextView>(R.id.tv_total_cost).text =
                    cartModel.totalPriceAfterAddingTaxAndDeliveryCost.toString() + " " + activity.preference.countryCurrency


                // Every cart reload resets the discount to 0.0 and the after-discount total to the
                // full total. Any coupon result shown earlier is therefore replaced.
                requireView().findViewById<TextView>(R.id.tv_discount_cost).text =
                    0.0.toString() + " " + activity.preference.countryCurrency
                requireView().findViewById<TextView>(R.id.tv_total_cost_after_discount).text =
                    cartModel.totalPriceAfterAddingTaxAndDeliveryCost.toString() + " " + activity.preference.countryCurrency

            } else {

                Log.d("cart_debug", "observeData: ${it.carts?.isEmpty()}")
                requireView().findViewById<LinearLayout>(R.id.ll_cart_found).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.rl_cart_empty).visibility =
                    View.VISIBLE
            }
        }

        // After a successful checkout, the screen navigates to orders and then shows a success
        // toast.
        viewModel.checkOutLiveData.observe(viewLifecycleOwner) {
            activity.hideDialog()
            navController.navigate(R.id.action_cartFragment_to_navigation_order)
            activity.showToast(getString(R.string.add_success), requireView())
        }

        viewModel.checkCouponLiveData.observe(viewLifecycleOwner) {

            activity.hideDialog()
            if (!it.expired) {

                /* show discount */
                val discount = cartModel.totalPriceAfterAddingTaxAndDeliveryCost * (it.offer / 100.0)
                requireView().findViewById<TextView>(R.id.tv_discount_cost).text =
                    discount.toString() + " " + activity.preference.countryCurrency

                /* show total price after discount */
                val totalPriceAfterDiscount =
                    cartModel.totalPriceAfterAddingTaxAndDeliveryCost - discount
                requireView().findViewById<TextView>(R.id.tv_total_cost_after_discount).text =
                    totalPriceAfterDiscount.toString() + " " + activity.preference.countryCurrency

                // The coupon's code, offer percentage and expiry date are shown through the host's
                // message dialog, even when the coupon is valid.
                activity.showErrorMessage(getString(R.string.available),
                    "${getString(R.string.coupon)} ${it.coupon}\n" +
                            "${getString(R.string.coupon_offer)} ${it.offer}%\n" +
                            "${getString(R.string.coupon_expired_data)} ${it.expireDate}"
                )

            } else {
                activity.showErrorMessage(getString(R.string.expired),
                    getString(R.string.expired_msg)
                )
            }

        }

        // After a removal, the whole cart is refetched so the list and totals come from the server
        // again.
        viewModel.removeFromCartLiveData.observe(viewLifecycleOwner) {
            activity.hideDialog()
            viewModel.getCart()
        }
    }

    override fun removeItem(item: CartModel.CartsEntity) {
        activity.showDialog()
        viewModel.removeFromCart(item.id)
    }

    /**
     * Quantities are doubles, so a step is plus 1.0.
     */
    override fun increase(item: CartModel.CartsEntity) {
        activity.showDialog()
        viewModel.updateCartItem(item.id, item.quantity + 1.0)
    }

    override fun decrease(item: CartModel.CartsEntity) {
        // The result must stay above zero. Example: a quantity of 1.0 gives 0.0, so nothing is
        // sent, and taking an item out goes through removeItem.
        val quantity = item.quantity - 1.0
        if (quantity > 0.0) {
            activity.showDialog()
            viewModel.updateCartItem(item.id, quantity)
        }
    }

    override fun customAmount(item: CartModel.CartsEntity) {
        // The dialog lets the user type an exact quantity for this item. It can be dismissed by
        // tapping outside or pressing back.
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_CONTENT_TRANSITIONS)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.input_dialog)
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        /* update the item quantity */
        dialog.findViewById<Button>(R.id.btn_update).setOnClickListener {

            val amount = dialog.findViewById<EditText>(R.id.et_order_number).text.toString()
            // A blank entry or a value of zero or less only closes the dialog. A positive value is
            // sent as the new quantity before the dialog closes.
            if (!amount.isBlank()) {

                if (amount.toDouble() > 0.0) {
                    activity.showDialog()
                    viewModel.updateCartItem(item.id, amount.toDouble())
                }

                dialog.dismiss()

            } else
                dialog.dismiss()


        }
        dialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a successful result from the map request is used. A missing lat or lng extra
        // becomes 0.0.
        if (requestCode == 18 && resultCode == Activity.RESULT_OK) {
            lat = data!!.getDoubleExtra("lat", 0.0)
            lng = data.getDoubleExtra("lng", 0.0)

            // The point is saved to preferences, so the next time this fragment is created, lat
            // and lng start from it.
            activity.preference.deliveryLat = lat
            activity.preference.deliveryLng = lng

            // Setting location here means validation() passes without rebuilding the string.
            location = "$lat,$lng"
            getAddressFromLocation(requireContext(),
                activity.preference.language,
                lat,
                lng,
                requireView().findViewById<TextView>(R.id.tv_delivery_location_place))

        }
    }

    /**
     * On every resume, the toolbar hides its cart layout and shows the cart title, which undoes
     * what other screens may have set.
     */
    override fun onResume() {
        super.onResume()
        activity.toolbar.showCartLayout(false)
        activity.toolbar.showToolbarName( getString(R.string.cart))
    }

}
