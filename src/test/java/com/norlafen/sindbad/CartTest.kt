/*
 * Drives the cart screen against the running shop server. Items go in through ApiClient, the cart
 * opens from home's toolbar, and each step waits for the totals the server sends back. The tests
 * cover quantity changes, typed amounts, removal, the note, the map point, coupon checks, and
 * checkout needing a location. The placed order is then read back through getUserOrders.
 */
package com.norlafen.sindbad

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.norlafen.sindbad.data.ApiClient
import com.norlafen.sindbad.model.UserModel
import com.norlafen.sindbad.model.body_model.AddToCartBody
import com.norlafen.sindbad.view.activity.MainAppContentActivity
import com.norlafen.sindbad.view.activity.MapsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

class CartTest : AppTest() {
    /**
     * Goes through the API, so each test starts from a known cart. The response isn't checked, so
     * a failed add only shows later as wrong totals.
     */
    private fun add(user: UserModel, product: Int, quantity: Double) =
        ApiClient.getInstance().addToCart(user.apiToken!!, "en", AddToCartBody(product, quantity, 0, emptyList())).execute()

    /**
     * Fails with a NullPointerException when the reply has no body or no data.
     */
    private fun orders(user: UserModel) = ApiClient.getInstance().getUserOrders(user.apiToken!!, "en").execute().body()!!.data!!

    /** Home's toolbar cart layout opens the cart; waits for the server's cart. */
    private fun openCart(): MainAppContentActivity {
        // setup() brings the activity to resumed, so home's views exist before the click.
        val main = Robolectric.buildActivity(MainAppContentActivity::class.java).setup().get()
        main.findViewById<View>(R.id.ll_toolbar_cart).performClick()
        // Waits up to waitFor's 15 seconds for ll_cart_found to show.
        waitFor("cart") { main.findViewById<View>(R.id.ll_cart_found).visibility == View.VISIBLE }
        return main
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Order total, tax, delivery and grand total, in the order the tests compare them.
     */
    private fun Activity.totals() = listOf(R.id.tv_order_total, R.id.tv_tax_cost, R.id.tv_delivery_cost, R.id.tv_total_cost).map { text(it) }

    /**
     * Lays out row i of the cart list, taps the given child view and runs the main looper.
     */
    private fun Activity.row(i: Int, view: Int) = findViewById<RecyclerView>(R.id.rv_user_orders).row(i).tap(view)

    /**
     * Null until a snackbar has been shown, so waitFor can poll it.
     */
    private fun Activity.snackbar() = window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    @Test
    fun cartLinesChangeWithTheServersTotalsAndCheckoutSendsTheMapPointAndNote() {
        val user = loggedIn()
        add(user, 1, 1.0) // apples, 30 a kilo
        add(user, 3, 2.0) // tomatoes, 12 a kilo
        val main = openCart()
        // 54 = 30 + 2 × 12. Tax 7.56 is 14% of 54, delivery is 30, and the total is 54 + 7.56 + 30
        // = 91.56.
        assertEquals(listOf("54.0 EGP", "7.56 EGP", "30.0 EGP", "91.56 EGP"), main.totals())

        main.row(0, R.id.btn_increase)
        // Row 0 holds the apples, so one more kilo gives 84, tax 11.76 and a total of 125.76. The
        // check waits because the totals come from the server.
        waitFor("+") { main.totals() == listOf("84.0 EGP", "11.76 EGP", "30.0 EGP", "125.76 EGP") }
        main.row(0, R.id.btn_decrease)
        waitFor("-") { main.totals()[0] == "54.0 EGP" }
        // Tapping the amount opens a dialog where a quantity can be typed.
        main.row(1, R.id.tv_order_amount)
        val input = ShadowDialog.getLatestDialog()
        input.findViewById<EditText>(R.id.et_order_number).setText("5")
        input.findViewById<View>(R.id.btn_update).performClick()
        // Tomatoes at 5 give 60, so 30 + 60 = 90, with tax 12.6 and a total of 132.6.
        waitFor("typed amount") { main.totals() == listOf("90.0 EGP", "12.6 EGP", "30.0 EGP", "132.6 EGP") }
        main.row(0, R.id.btn_remove)
        // Removing the apples leaves 60, tax 8.4 and a total of 98.4.
        waitFor("remove") { main.totals() == listOf("60.0 EGP", "8.4 EGP", "30.0 EGP", "98.4 EGP") }
        assertEquals(1, main.findViewById<RecyclerView>(R.id.rv_user_orders).adapter!!.itemCount)

        main.findViewById<View>(R.id.tv_add_note).performClick()
        // The note field is visible only after tv_add_note has been clicked.
        main.findViewById<EditText>(R.id.et_note).apply { assertEquals(View.VISIBLE, visibility) }.setText("Ring twice")
        main.findViewById<View>(R.id.rl_location).performClick()
        // The map opens for a result, and receiveResult hands back lat and lng as the map would.
        val toMap = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(MapsActivity::class.java.name, toMap.component!!.className)
        shadowOf(main).receiveResult(toMap, Activity.RESULT_OK, Intent().putExtra("lat", 30.05).putExtra("lng", 31.23))
        assertEquals("30.05,31.23", main.text(R.id.tv_delivery_location_place))

        main.findViewById<View>(R.id.btn_checkout).performClick()
        waitFor("orders tab") { main.findNavController(R.id.nav_host_fragment).currentDestination?.id == R.id.navigation_order }
        val order = orders(user).single()
        assertEquals("30.05,31.23", order.location)
        // Compared exactly, including the trailing space the stored note carries, so any change to
        // how the note is sent shows up here.
        assertEquals("Ring twice ", order.notes)
        // The order total equals the last cart total, 98.4.
        assertEquals(98.4, order.totalPrice, 0.0)
    }

    @Test
    fun couponCheckShowsTheDiscountForAValidCodeAndTheExpiredMessageForAnOldOne() {
        // 12.5 × 20 = 250. Tax 35 is 14% of 250, and 250 + 35 + 30 gives 315.
        add(loggedIn(), 5, 12.5) // oranges, 250 in all: with tax and delivery 315
        val main = openCart()
        main.findViewById<View>(R.id.tv_add_coupon).performClick()
        val coupon = main.findViewById<EditText>(R.id.et_coupon)
        assertEquals(View.VISIBLE, coupon.visibility)
        fun check(code: String): AlertDialog {
            coupon.setText(code)
            // The test expects a touch-up one pixel inside the field's right edge to start the
            // check, and the event must be consumed.
            val x = coupon.right.toFloat() - 1
            val now = SystemClock.uptimeMillis()
            assertTrue(coupon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1f, 0)))
            waitFor("coupon $code") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
            // Reset so the next check waits for a new dialog rather than finding this one.
            return ShadowAlertDialog.getLatestAlertDialog().also { ShadowAlertDialog.reset() }
        }

        val valid = check("SAVE10")
        assertEquals(main.getString(R.string.available), shadowOf(valid).title)
        assertTrue(shadowOf(valid).message.contains("SAVE10"))
        // 31.5 is 10% of 315, which leaves 283.5.
        assertEquals("31.5 EGP", main.text(R.id.tv_discount_cost))
        assertEquals("283.5 EGP", main.text(R.id.tv_total_cost_after_discount))

        val expired = check("OLD20")
        assertEquals(main.getString(R.string.expired), shadowOf(expired).title)
        assertEquals(main.getString(R.string.expired_msg), shadowOf(expired).message)
        // The expired code leaves the earlier discount on screen.
        assertEquals("31.5 EGP", main.text(R.id.tv_discount_cost))
    }

    @Test
    fun checkoutNeedsALocationAndTakesTheStoredDeliveryPoint() {
        val user = loggedIn()
        add(user, 1, 1.0)
        var main = openCart()
        main.findViewById<View>(R.id.btn_checkout).performClick()
        // Without a delivery point, checkout shows a snackbar instead of ordering, and no order
        // reaches the server.
        waitFor("message") { main.snackbar() != null }
        assertEquals(main.getString(R.string.choose_location_to_continue), main.snackbar())
        assertTrue(orders(user).isEmpty())

        // A stored delivery point is read when the cart opens again and fills the location text.
        preference.deliveryLat = 30.1
        preference.deliveryLng = 31.3
        main = openCart()
        assertEquals("30.1,31.3", main.text(R.id.tv_delivery_location_place))
        main.findViewById<View>(R.id.btn_checkout).performClick()
        waitFor("orders tab") { main.findNavController(R.id.nav_host_fragment).currentDestination?.id == R.id.navigation_order }
        assertEquals("30.1,31.3", orders(user).single().location)
    }
}
