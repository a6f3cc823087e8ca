/*
 * Tests the orders tab against the test server and the Firebase database. order() places a real
 * order through the API, first a cart line and then a checkout, and can have the server move it to
 * a later status with this test's delivery member. main(), listed() and details() open the main
 * screen, pick the active or finished list, and open one order's details. The tests cover the
 * active/finished split and the totals, the status button and chat for each status, rating a
 * product from a delivered order, and chat messages stored in the database and pushed to the
 * member.
 */
package com.norlafen.sindbad

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.norlafen.sindbad.data.ApiClient
import com.norlafen.sindbad.model.ChatRoomModel
import com.norlafen.sindbad.model.MessageModel
import com.norlafen.sindbad.model.UserModel
import com.norlafen.sindbad.model.body_model.AddToCartBody
import com.norlafen.sindbad.model.body_model.CheckOutBody
import com.norlafen.sindbad.view.activity.MainAppContentActivity
import com.norlafen.sindbad.view.activity.MessageActivity
import com.norlafen.sindbad.view.activity.TrackUserActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class OrderTest : AppTest() {
    /**
     * A getter, so each use asks ApiClient.getInstance() again.
     */
    private val api get() = ApiClient.getInstance()
    /**
     * One member number per test instance, used both when moving orders and when checking the
     * track and chat extras.
     */
    private val member = Shop.newMobile()

    /** An order of one kilo of [product] at 30.05,31.23, moved to [status] by the delivery member. */
    private fun order(user: UserModel, product: Int, status: Int = 1): Int {
        // Adds a quantity of 1.0 of the product with no options. The checkout then takes only that
        // line, with note "Ring twice" and location "30.05,31.23". The ids returned by the server
        // link the two calls.
        val line = api.addToCart(user.apiToken!!, "en", AddToCartBody(product, 1.0, 0, emptyList())).execute().body()!!.data!!.id
        val id = api.checkOut(user.apiToken!!, CheckOutBody(1, "Ring twice", listOf(line), "30.05,31.23", ""), "en").execute().body()!!.data!!.id
        // Status 1 is left as the order was created. Any higher status is set through moveOrder
        // with the member and the member's token "fcm-<member>".
        if (status > 1) server.moveOrder(id, status, member, "fcm-$member")
        return id
    }

    /**
     * Each call builds a new activity and selects the orders tab.
     */
    private fun main() = Robolectric.buildActivity(MainAppContentActivity::class.java).setup().get()
        .apply { findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_order }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The orders tab's rows (active or finished), as "Order No. <id>". */
    private fun Activity.listed(finished: Boolean): RecyclerView {
        val nav = findNavController(R.id.nav_host_fragment)
        // When details are open, a back press returns to the orders list, so listed() also works
        // after details().
        if (nav.currentDestination?.id != R.id.navigation_order) onBackPressed()
        val count = { findViewById<RecyclerView>(R.id.rv_order_list)?.adapter?.itemCount ?: 0 }
        // Waits first for the initial load, which ends with either rows or the empty view, so the
        // finished-button click comes after that load.
        waitFor("orders") { count() > 0 || findViewById<View>(R.id.rl_orders_empty)?.visibility == View.VISIBLE }
        if (finished) findViewById<View>(R.id.btn_finished_order).performClick()
        // Then waits for the chosen list to have rows. An empty list therefore makes the wait fail
        // and is never returned.
        waitFor("listed") { count() > 0 }
        return findViewById(R.id.rv_order_list)
    }

    /**
     * Opens the row whose number text ends with " <id>". The leading space keeps id 5 from
     * matching "Order No. 15". The method then waits until orderDetailsFragment is showing.
     */
    private fun Activity.details(id: Int, finished: Boolean = false) {
        val list = listed(finished)
        (0 until list.adapter!!.itemCount).map { list.row(it) }
            .first { it.findViewById<TextView>(R.id.tv_order_number).text.endsWith(" $id") }.performClick()
        waitFor("details") { findNavController(R.id.nav_host_fragment).currentDestination?.id == R.id.orderDetailsFragment }
    }

    @Test
    fun ordersSplitIntoActiveAndFinishedAndTheDetailsShowTheOrder() {
        val user = loggedIn()
        val active = order(user, 1)
        val delivered = order(user, 5, status = 3) // oranges: 20, tax 2.8, delivery 30
        // Marks the active order as having an unread message, so its row shows the badge and the
        // finished row does not.
        preference.orderMessageBadge(active)
        val main = main()
        fun numbers(list: RecyclerView) = (0 until list.adapter!!.itemCount).map { list.row(it).findViewById<TextView>(R.id.tv_order_number).text.toString() }
        val badge = { list: RecyclerView -> list.row(0).findViewById<View>(R.id.tv_order_badge).visibility }
        assertEquals(listOf("Order No. $active"), numbers(main.listed(false)))
        assertEquals(View.VISIBLE, badge(main.listed(false)))
        assertEquals(listOf("Order No. $delivered"), numbers(main.listed(true)))
        assertEquals(View.GONE, badge(main.listed(true)))

        main.details(delivered, finished = true)
        // Subtotal 20.0 plus tax 2.8 plus delivery 30.0 gives the 52.8 EGP total.
        assertEquals(listOf("20.0 EGP", "2.8 EGP", "30.0 EGP", "52.8 EGP"),
            listOf(R.id.tv_order_total, R.id.tv_tax_cost, R.id.tv_delivery_cost, R.id.tv_total_cost).map { main.text(it) })
        assertEquals("1.0x Oranges", main.findViewById<RecyclerView>(R.id.rv_user_orders).row(0).findViewById<TextView>(R.id.tv_order_name).text)
        assertEquals("30.05,31.23", main.text(R.id.tv_user_delivery_location_place))
        assertEquals("Note: Ring twice", main.text(R.id.tv_user_note))
        assertEquals(main.getString(R.string.order_deleviry_done), main.text(R.id.btn_change_status))
    }

    @Test
    fun statusButtonSaysPreparingTrackOrDeliveredAndOnlyAnOrderOnTheWayHasChat() {
        val user = loggedIn()
        // Index 0 stays at status 1, index 1 moves to 2 and index 2 to 3; only status 3 is listed
        // under finished.
        val ids = (1..3).map { order(user, 1, it) }
        val main = main()
        // The main screen is opened first, and the test then waits until the server's first order
        // carries a client FCM token, before chat is checked.
        waitFor("client FCM token on the server") { api.getUserOrders(user.apiToken!!, "en").execute().body()!!.data!![0].client?.fcmToken != null }
        val button = { main.findViewById<TextView>(R.id.btn_change_status) }
        val chat = { main.findViewById<View>(R.id.btn_open_chat) }

        // Status 1 shows "preparing" on a button that cannot be clicked, and no chat.
        main.details(ids[0])
        assertEquals(main.getString(R.string.preparing), button().text)
        assertFalse(button().isClickable)
        assertEquals(View.GONE, chat().visibility)

        main.details(ids[2], finished = true)
        assertEquals(main.getString(R.string.order_deleviry_done), button().text)
        assertFalse(button().isClickable)
        assertEquals(View.GONE, chat().visibility)

        main.details(ids[1])
        assertEquals(main.getString(R.string.track_order), button().text)
        assertTrue(button().isClickable)
        // The status 2 order's button is clickable and starts TrackUserActivity with the client's
        // and the member's numbers. Only this order shows the chat button.
        button().performClick()
        val track = shadowOf(main).nextStartedActivity
        assertEquals(TrackUserActivity::class.java.name, track.component!!.className)
        assertEquals(user.mobile, track.getStringExtra("USER_NUMBER"))
        assertEquals(member, track.getStringExtra("DELIVERY_NUMBER"))
        assertEquals(View.VISIBLE, chat().visibility)
        chat().performClick()
        val toChat = shadowOf(main).nextStartedActivity
        assertEquals(MessageActivity::class.java.name, toChat.component!!.className)
        // The chat room travels as JSON in the "OrderModel" extra and is parsed back with Gson to
        // compare its order id, numbers and member token.
        val room = Gson().fromJson(toChat.getStringExtra("OrderModel"), ChatRoomModel::class.java)
        assertEquals(listOf(ids[1], user.mobile, member, "fcm-$member"), listOf(room.orderID, room.clientMobile, room.memberMobile, room.memberFcmToke))
    }

    @Test
    fun ratingALineOfADeliveredOrderSetsTheProductsRate() {
        val user = loggedIn()
        val id = order(user, 10, status = 3) // cumin: no other test rates it
        val main = main()
        main.details(id, finished = true)
        // The rate icon is on the row of the delivered order's single line.
        val rate = main.findViewById<RecyclerView>(R.id.rv_user_orders).row(0).findViewById<View>(R.id.img_rate)
        assertEquals(View.VISIBLE, rate.visibility)
        rate.performClick()
        waitFor("rate sheet") { main.findNavController(R.id.nav_host_fragment).currentDestination?.id == R.id.rateFragment }
        val sheet = ShadowDialog.getLatestDialog()
        // The rating sheet is a dialog shown by rateFragment, so its views are reached through the
        // latest dialog.
        sheet.findViewById<RatingBar>(R.id.rate_bar).rating = 4f
        sheet.findViewById<EditText>(R.id.et_feedback).setText("Fresh and fragrant")
        sheet.findViewById<View>(R.id.btn_rate).performClick()
        waitFor("rated") { ShadowToast.getTextOfLatestToast() == main.getString(R.string.done) }
        assertFalse(sheet.isShowing)
        // Read back through the API with a delta of 0.0, so the product's rate must be exactly 4.0
        // after this one rating.
        assertEquals(4.0, api.getProductWithId(user.apiToken!!, "en", 10).execute().body()!!.data!!.rate, 0.0)
    }

    @Test
    fun chatMessagesGoThroughTheDatabaseAndPushTheMember() {
        val client = Shop.newMobile()
        // The room is built directly with order id 7, so no order is placed. The database path
        // below is the member number, an underscore, then the client number.
        val room = ChatRoomModel(7, "fcm-$client", "fcm-$member", client, member)
        val intent = Intent(RuntimeEnvironment.getApplication(), MessageActivity::class.java).putExtra("OrderModel", Gson().toJson(room))
        // recreate() restarts the activity before use, so sending must still work after
        // recreation.
        val chat = Robolectric.buildActivity(MessageActivity::class.java, intent).setup().recreate().get()
        val field = chat.findViewById<EditText>(R.id.et_message_text)
        field.setText("Where are you??")
        // Deletes the last character, leaving "Where are you?", which is the text expected both in
        // the database and in the push.
        field.text.delete(field.length() - 1, field.length())
        assertTrue(chat.findViewById<View>(R.id.img_send).isEnabled)
        chat.findViewById<View>(R.id.img_send).performClick()

        val messages = Firebase.database.reference.child("${member}_$client/Messages")
        var stored: List<MessageModel> = emptyList()
        // Each change to Messages rebuilds the list from the map of pushed children. Each value is
        // turned into a Gson tree and then into a MessageModel.
        messages.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                stored = (snapshot.value as? Map<*, *>)?.values?.map { Gson().run { fromJson(toJsonTree(it), MessageModel::class.java) } }.orEmpty()
            }
            override fun onCancelled(error: DatabaseError) {}
        })
        waitFor("stored") { stored.isNotEmpty() }
        // The client's message is stored with senderType 1 and with the client's number as sender.
        assertEquals(listOf("Where are you?" to 1), stored.map { it.text to it.senderType })
        assertEquals(client, stored[0].sender)

        // A message written straight to the database as the member, with senderType 0, must appear
        // in the chat next to the client's one.
        messages.push().setValue(MessageModel("At the door", "2024-05-01 12:00", member, 0))
        waitFor("both shown") { chat.findViewById<RecyclerView>(R.id.rv_messages).texts().containsAll(listOf("Where are you?", "At the door")) }
        // Exactly one copy of the member's message is allowed, so a change must not add duplicate
        // rows.
        assertEquals(1, chat.findViewById<RecyclerView>(R.id.rv_messages).texts().count { it == "At the door" })

        // The push must be addressed to the member's token, with direction_code 1 and the message
        // text in its data payload.
        waitFor("push") { server.pushes().any { it.contains("fcm-$member") } }
        val push = Gson().fromJson(server.pushes().first { it.contains("fcm-$member") }, JsonObject::class.java)
        assertEquals("fcm-$member", push["to"].asString)
        assertEquals(1, push["data"].asJsonObject["direction_code"].asInt)
        assertEquals("Where are you?", push["data"].asJsonObject["message"].asString)
    }
}
