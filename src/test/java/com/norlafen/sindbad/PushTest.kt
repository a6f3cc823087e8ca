/*
 * Tests push handling by handing data messages straight to MyFCMService. Each test then reads back
 * the notification the service posts, the intent that notification opens and the unread counters
 * it stores. It also checks that the main screen shows those counters as badge dots, that
 * launching the main screen sends this install's Firebase token to the shop server, and that the
 * toolbar cart badge is capped. push() is the shared path. It gives every message a unique title,
 * so the one notification it made can be picked out from earlier ones.
 */
package com.norlafen.sindbad

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.norlafen.sindbad.data.ApiClient
import com.norlafen.sindbad.model.ChatRoomModel
import com.norlafen.sindbad.model.body_model.AddToCartBody
import com.norlafen.sindbad.model.body_model.CheckOutBody
import com.norlafen.sindbad.uitl.MyFCMService
import com.norlafen.sindbad.view.activity.MainAppContentActivity
import com.norlafen.sindbad.view.activity.MessageActivity
import com.norlafen.sindbad.view.activity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class PushTest : AppTest() {
    /** Delivers a data message to the app's FCM service, as Firebase does; returns what its notification opens. */
    private fun push(vararg data: Pair<String, String>): Intent {
        // nanoTime keeps titles distinct across pushes within one test, so single() below finds
        // only this message's notification.
        val title = "push ${System.nanoTime()}"
        val extras = Bundle().apply {
            // RemoteMessage reads its message id from google.message_id; the unique title is
            // reused as that id.
            putString("google.message_id", title)
            (mapOf(*data) + mapOf("title" to title, "message" to "body of $title")).forEach { (k, v) -> putString(k, v) }
        }
        // Creates the service and calls onMessageReceived directly, with no Firebase delivery in
        // between.
        Robolectric.buildService(MyFCMService::class.java).create().get().onMessageReceived(RemoteMessage(extras))
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // single() fails the test if the service posted no notification with this title, or more
        // than one.
        val shown = shadowOf(manager).allNotifications.single { it.extras.getString(Notification.EXTRA_TITLE) == title }
        assertEquals("body of $title", shown.extras.getString(Notification.EXTRA_TEXT))
        // contentIntent is a PendingIntent; its shadow gives back the Intent it wraps.
        return shadowOf(shown.contentIntent).savedIntent
    }

    @Test
    fun pushMessagesShowTheUnreadDotsOnTheOpenMainScreenAndANotificationOpeningTheApp() {
        loggedIn()
        val main = Robolectric.buildActivity(MainAppContentActivity::class.java).setup().get()
        val nav = main.findViewById<BottomNavigationView>(R.id.nav_view)
        assertFalse(nav.getBadge(R.id.navigation_notifications)!!.isVisible)

        // type_id 1 is expected to mark the notifications tab only, while type_id 2 further down
        // marks the orders tab.
        val opens = push("type_id" to "1")
        waitFor("notification dot") { nav.getBadge(R.id.navigation_notifications)!!.isVisible }
        assertEquals(SplashActivity::class.java.name, opens.component!!.className)
        assertFalse(nav.getBadge(R.id.navigation_order)!!.isVisible)

        push("type_id" to "2")
        waitFor("order dot") { nav.getBadge(R.id.navigation_order)!!.isVisible }
    }

    @Test
    fun pushBranchesOnDirectionCodeAndTypeId() {
        // A chat room for order 41, serialized the way the push payload carries it.
        val room = Gson().toJson(ChatRoomModel(41, "client-token", "member-token", "0100", "0109"))
        // direction_code 1 with a room opens the chat screen with the room JSON unchanged. It
        // flags the message badge of order 41 only and, even with type_id 1, adds to neither
        // unread count.
        val chat = push("direction_code" to "1", "OrderModel" to room, "orderId" to "41", "type_id" to "1")
        assertEquals(MessageActivity::class.java.name, chat.component!!.className)
        assertEquals(room, chat.getStringExtra("OrderModel"))
        assertTrue(preference.getOrderMessageBadgeStatus(41))
        assertFalse(preference.getOrderMessageBadgeStatus(42))
        assertEquals(0, preference.getUnReadNotificationCount() + preference.getUnReadOrderCount())

        // A push with no data opens the splash screen and counts nothing.
        assertEquals(SplashActivity::class.java.name, push().component!!.className)
        assertEquals(0, preference.getUnReadNotificationCount() + preference.getUnReadOrderCount())
        push("type_id" to "1")
        assertEquals(1 to 0, preference.getUnReadNotificationCount() to preference.getUnReadOrderCount())
        // Reset, so the next check shows that type_id 3 adds to the order count and not to the
        // notification count.
        preference.setUnReadNotificationCount(0)
        push("type_id" to "3")
        assertEquals(0 to 1, preference.getUnReadNotificationCount() to preference.getUnReadOrderCount())
    }

    @Test
    fun mainScreenSendsTheInstallsTokenToTheShopServer() {
        val user = loggedIn()
        val api = ApiClient.getInstance()
        // Places an order, so that getUserOrders returns a single order whose client record
        // carries the fcm token the server holds.
        val line = api.addToCart(user.apiToken!!, "en", AddToCartBody(1, 1.0, 0, emptyList())).execute().body()!!.data!!.id
        api.checkOut(user.apiToken!!, CheckOutBody(1, "", listOf(line), "30.0444,31.2357", ""), "en").execute()
        // The task's result is read at once, so the task must already be complete here.
        val token = FirebaseInstanceId.getInstance().instanceId.result!!.token

        Robolectric.buildActivity(MainAppContentActivity::class.java).setup()
        waitFor("token on the server") {
            // Only launching the main screen happens between the order and this wait, so that
            // launch is what must send the token.
            api.getUserOrders(user.apiToken!!, "en").execute().body()!!.data!!.single().client!!.fcmToken == token
        }
    }

    @Test
    fun toolbarCartBadgeShowsAtMostPlusNineAndHidesAtZero() {
        val main = Robolectric.buildActivity(MainAppContentActivity::class.java).setup().get()
        val badge = main.findViewById<TextView>(R.id.tv_cart_count_badge)
        // Pairs of count and expected badge text, where null means hidden: counts above 9 show +9,
        // and zero or negative counts hide the badge. This test needs no login.
        for ((count, shown) in listOf(12 to "+9", 9 to "9", 1 to "1", 0 to null, -1 to null)) {
            main.toolbar.setCartBadgeCount(count)
            assertEquals(shown, if (badge.visibility == View.VISIBLE) badge.text.toString() else null)
        }
    }
}
