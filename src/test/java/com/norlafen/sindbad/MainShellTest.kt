/*
 * Checks the main screen's shell: the bottom navigation badges, and the toolbar's logo, search,
 * title, cart and back arrow as the destination changes. The unread-order count of 1 stored before
 * launch is what makes the order badge visible at the start. Opening the orders tab must hide that
 * badge and reset the stored count.
 */
package com.norlafen.sindbad

import android.view.View
import android.widget.TextView
import androidx.navigation.findNavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.norlafen.sindbad.view.activity.MainAppContentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class MainShellTest : AppTest() {
    @Test
    fun bottomNavigationSwitchesTabsAndTheToolbarFollows() {
        loggedIn()
        // Set before the activity is built so that the badge reflects it when the screen is
        // created.
        preference.setUnReadOrderCount(1)
        val main = Robolectric.buildActivity(MainAppContentActivity::class.java).setup().get()
        val nav = main.findViewById<BottomNavigationView>(R.id.nav_view)
        val controller = main.findNavController(R.id.nav_host_fragment)
        assertTrue(nav.getBadge(R.id.navigation_order)!!.isVisible)
        assertFalse(nav.getBadge(R.id.navigation_notifications)!!.isVisible)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.img_toolbar_logo).visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.img_toolbar_search).visibility)

        nav.selectedItemId = R.id.navigation_profile
        // Selecting a tab moves the nav controller asynchronously, so the toolbar is read only
        // after the destination has changed.
        waitFor { controller.currentDestination?.id == R.id.navigation_profile }
        assertEquals(main.getString(R.string.title_profile), main.findViewById<TextView>(R.id.tv_toolbar_name).text)
        assertEquals(View.GONE, main.findViewById<View>(R.id.ll_toolbar_cart).visibility)

        nav.selectedItemId = R.id.navigation_order
        waitFor("orders") { controller.currentDestination?.id == R.id.navigation_order }
        // The badge and the stored count (checked next) must both be cleared by visiting orders.
        waitFor("order badge cleared") { !nav.getBadge(R.id.navigation_order)!!.isVisible }
        assertEquals(0, preference.getUnReadOrderCount())
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ll_toolbar_cart).visibility)

        // The toolbar cart opens cartFragment, and the back arrow is shown there.
        main.findViewById<View>(R.id.ll_toolbar_cart).performClick()
        waitFor { controller.currentDestination?.id == R.id.cartFragment }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.img_back_arrow).visibility)
    }
}
