/*
 * Hosts the main screen: a bottom navigation bar bound to the nav host's controller, a toolbar
 * that other code reshapes through the toolbar helper, and badges on the orders and notifications
 * tabs. Badge visibility comes from unread counts in preference. At start both badges are
 * refreshed from the stored counts, and each push message delivered through the FCM view model's
 * live data refreshes one badge, chosen by the message data. The companion keeps the last created
 * instance so other code can reach these helpers, and getInstance throws until onCreate has run.
 * Both helpers look views up on every call, so they need the content view set first.
 */
package com.norlafen.sindbad.view.activity

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.ui.setupWithNavController

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.RemoteMessage
import com.norlafen.sindbad.R
import com.norlafen.sindbad.base.BaseActivity
import com.norlafen.sindbad.viewmodel.FCMNotificationViewModel

class MainAppContentActivity : BaseActivity() {
    val toolbar = ToolbarFunctions()
    private lateinit var navController: NavController
    var navigation: NavigationFunction = NavigationFunction()
    lateinit var fcmViewModel: FCMNotificationViewModel

    companion object {
        /**
         * Set in onCreate and replaced by each newer instance; nothing clears it.
         */
        private lateinit var instance: MainAppContentActivity
        fun getInstance() = instance
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_app_content)
        updateFCMToken()
        instance = this
        initialNotificationObserver()


        findViewById<BottomNavigationView>(R.id.nav_view).itemIconTintList =
            null;
        // Must be set before any toolbar click listener fires, since those listeners navigate with
        // it.
        navController = findNavController(R.id.nav_host_fragment)
        findViewById<BottomNavigationView>(R.id.nav_view).setupWithNavController(navController)
        // Uses counts stored earlier, so unread items from a previous run still show a badge.
        navigation.showBadges()

        // Each state set pairs by index with a colour below; the negated attribute matches items
        // that are not checked, giving grey for those and orange for the selected tab.
        val states = arrayOf(
            intArrayOf(-android.R.attr.state_checked),
            intArrayOf(android.R.attr.state_checked));
        val colors = intArrayOf(
            Color.parseColor("#CCCCCC"),  // will show unCheked item icon color
            Color.parseColor("#F5720E") // checked item icon color
        );
        findViewById<BottomNavigationView>(R.id.nav_view).setItemIconTintList(
            ColorStateList(
                states, colors
            )
        )

    }

    private fun initialNotificationObserver() {
        fcmViewModel = ViewModelProvider(this).get(FCMNotificationViewModel::class.java)
        // Bound to this activity's lifecycle, so messages are handled only while it is started.
        fcmViewModel.messageMutableLiveData.observe(this, Observer<RemoteMessage> {
            // Messages carrying direction_code are only logged and change no badge.
            if (it.data.containsKey("direction_code")) {
                loge("show on order ${it.data["orderId"]} message badge")
            } else {
                // A message without type_id does nothing. A type_id of 1 refreshes the
                // notifications badge and any other number refreshes the orders badge; a
                // non-numeric value makes parseInt throw. Neither path raises the stored count, so
                // a badge appears only if the count is already non-zero.
                if (it.data.containsKey("type_id"))
                    if (Integer.parseInt(it.data["type_id"]!!) == 1) {
                        navigation.showBadgeForNotification()

                    } else {
                        navigation.showBadgeForOrders()

                    }
            }
        })
    }

    inner class ToolbarFunctions {
        fun showToolbarName(name: String) {
            findViewById<ImageView>(R.id.img_toolbar_logo).visibility = View.GONE
            findViewById<TextView>(R.id.tv_toolbar_name).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_toolbar_name).text = name
            findViewById<TextView>(R.id.tv_toolbar_name).setTextColor(getColor(R.color.white))

        }

        fun showToolbarAppImage() {
            findViewById<ImageView>(R.id.img_toolbar_logo).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_toolbar_name).visibility = View.GONE
        }

        /**
         * Showing the arrow also hides the cart, and showCartLayout(true) hides the arrow, so a
         * call to either one hides the other.
         */
        fun showBackArrow(status: Boolean) {
            if (status) {
                findViewById<ImageView>(R.id.img_back_arrow).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.img_back_arrow).setOnClickListener {
                    onBackPressed()
                }
                findViewById<LinearLayout>(R.id.ll_toolbar_cart).visibility = View.GONE

            } else {
                findViewById<ImageView>(R.id.img_back_arrow).visibility = View.GONE

            }
        }
        fun showCartLayout(status: Boolean) {
            if (status) {
                findViewById<LinearLayout>(R.id.ll_toolbar_cart).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.img_back_arrow).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.ll_toolbar_cart).visibility = View.GONE

            }
        }
        /**
         * Each call replaces the previous listener, so only the latest destination is used.
         */
        fun cartLayoutDirectionTo(resId: Int) {
            findViewById<LinearLayout>(R.id.ll_toolbar_cart).setOnClickListener {
                navController.navigate(resId)
            }

        }


        /**
         * For example, 12 shows "+9" and 3 shows "3". For 0 or a negative count the text is still
         * set, but the badge is hidden.
         */
        fun setCartBadgeCount(count: Int) {
            findViewById<TextView>(R.id.tv_cart_count_badge).text =
                if (count > 9) "+9" else count.toString()
            if (count <= 0) {
                findViewById<TextView>(R.id.tv_cart_count_badge).visibility =
                    View.GONE
            } else {
                findViewById<TextView>(R.id.tv_cart_count_badge).visibility =
                    View.VISIBLE
            }
        }
        /**
         * Reads the current text even while the name view is hidden.
         */
        val toolbarName: String
            get() = findViewById<TextView>(R.id.tv_toolbar_name).text.toString()
        fun showSearchIcon(visible: Boolean) {
            if (visible)
                findViewById<ImageView>(R.id.img_toolbar_search).visibility = View.VISIBLE
            else
                findViewById<ImageView>(R.id.img_toolbar_search).visibility = View.GONE
        }
        fun searchDirectionTo(resId: Int) {
            findViewById<ImageView>(R.id.img_toolbar_search).setOnClickListener {
                navController.navigate(resId)
            }

        }
    }

    inner class NavigationFunction() {
        fun showBadges(){
            loge(preference.getUnReadNotificationCount().toString()+" "+preference.getUnReadOrderCount().toString())
            showBadgeForNotification()
            showBadgeForOrders()
        }
        fun showBadgeForOrders() {
            // getOrCreateBadge creates the badge on first use; it shows for any non-zero count,
            // negative included.
            findViewById<BottomNavigationView>(R.id.nav_view).getOrCreateBadge(R.id.navigation_order).isVisible = preference.getUnReadOrderCount() != 0
        }

        /**
         * Resetting the stored count keeps the badge hidden on later showBadges calls.
         */
        fun hideBadgeOrder() {
            findViewById<BottomNavigationView>(R.id.nav_view).getOrCreateBadge(R.id.navigation_order).isVisible = false
            preference.setUnReadOrderCount(0)
        }



        fun showBadgeForNotification() {
            findViewById<BottomNavigationView>(R.id.nav_view).getOrCreateBadge(R.id.navigation_notifications).isVisible = preference.getUnReadNotificationCount() != 0
        }

        /**
         * Same as the order badge: hides it and zeroes the stored count.
         */
        fun hideBadgeForNotification() {
            findViewById<BottomNavigationView>(R.id.nav_view).getOrCreateBadge(R.id.navigation_notifications).isVisible = false
            preference.setUnReadNotificationCount(0)
        }
    }
}
