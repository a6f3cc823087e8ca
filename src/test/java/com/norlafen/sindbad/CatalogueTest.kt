/*
 * Walks the home, sub-category and vendor screens against the shop server's catalogue. Each tap is
 * checked for where it navigates and which arguments land in the back stack entry. The first test
 * also checks that a last known GPS fix ends up in the preferences. The second checks vendor rows:
 * distance, arrival time, the closed label, and that a closed vendor's tap stays put, even after
 * rows are rebound to other vendors.
 */
package com.norlafen.sindbad

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.TextView
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.norlafen.sindbad.model.CategoryModel
import com.norlafen.sindbad.model.VendorsModel
import com.norlafen.sindbad.view.activity.MainAppContentActivity
import com.norlafen.sindbad.view.adapter.PlaceVerticalAdapter
import com.norlafen.sindbad.view.adapter.PlacesHorizontalAdapter
import com.smarteist.autoimageslider.SliderView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class CatalogueTest : AppTest() {
    @Test
    fun homeShowsTheCatalogueStoresTheLocationAndOpensCategoriesVendorsAndSlides() {
        val app = RuntimeEnvironment.getApplication()
        // Permissions and a last known GPS fix are set before the activity starts, so home can
        // read them.
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION)
        // time = 1 gives the fix a timestamp, since LocationUtil keeps the newest fix among the
        // providers.
        val here = Location(LocationManager.GPS_PROVIDER).apply { latitude = 30.05; longitude = 31.24; time = 1 }
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here)
        val main = Robolectric.buildActivity(MainAppContentActivity::class.java).setup().get()
        val nav = main.findNavController(R.id.nav_host_fragment)
        fun list(id: Int) = main.findViewById<RecyclerView>(id)
        // Back returns to home, and the wait lets navigation settle before the next tap.
        fun back() { main.onBackPressed(); waitFor("home") { nav.currentDestination?.id == R.id.navigation_home } }
        fun args() = nav.currentBackStackEntry!!.arguments!!

        // Home has stored the fix as the user's location.
        assertEquals(30.05, preference.userLat, 1e-9)
        assertEquals(31.24, preference.userLng, 1e-9)
        waitFor("categories") { list(R.id.rv_most_use).adapter?.itemCount == 3 }
        waitFor("vendors") { list(R.id.rv_new_products).adapter?.itemCount == 5 }
        // Vendor row 1 is closed, so its closed label shows.
        assertEquals(View.VISIBLE, list(R.id.rv_new_products).row(1).findViewById<View>(R.id.tv_close).visibility)

        list(R.id.rv_most_use).row(0).tap()
        assertEquals(R.id.vendorsFragment, nav.currentDestination?.id)
        // Category 0 has vendors, so the vendors screen opens with that category's id.
        assertEquals(1, args().getInt("category_id"))
        back()
        list(R.id.rv_most_use).row(2).tap()
        assertEquals(R.id.supCategoriesFragment, nav.currentDestination?.id)
        // Category 2 opens its sub-categories instead, passed as parcels under sup_list with ids
        // 31 and 32.
        assertEquals(listOf(31, 32), args().getParcelableArrayList<CategoryModel>("sup_list")!!.map { it.id })
        back()
        list(R.id.rv_new_products).row(0).tap()
        assertEquals(R.id.productsFragment, nav.currentDestination?.id)
        // The whole vendor list travels, and clicked_position picks the tapped vendor, id 1.
        assertEquals(1, args().getParcelableArrayList<VendorsModel>("vendors_list")!![args().getInt("clicked_position")].id)
        back()

        val slider = main.findViewById<SliderView>(R.id.imageSlider)
        waitFor("slides") { slider.childCount == 1 }
        // Tapping the current page, position 0, opens that product slide's product, id 2.
        slider.getChildAt(0).tap()
        assertEquals(R.id.productDetailsFragment, nav.currentDestination?.id)
        assertEquals(2, args().getInt("product_id"))
        back()
        // Page 1 is a vendor slide, so it opens products with that vendor first in vendors_list.
        slider.currentPagePosition = 1
        slider.getChildAt(0).tap()
        assertEquals(R.id.productsFragment, nav.currentDestination?.id)
        assertEquals(1, args().getParcelableArrayList<VendorsModel>("vendors_list")!![0].id)
    }

    @Test
    fun subCategoriesAndVendorsShowSpecialAndAllWithDistanceAndOnlyOpenVendorsOpen() {
        // Set directly, so distances don't depend on a location fix.
        preference.userLat = 30.0444; preference.userLng = 31.2357
        val main = Robolectric.buildActivity(MainAppContentActivity::class.java).setup().get()
        val nav = main.findNavController(R.id.nav_host_fragment)
        fun list(id: Int) = main.findViewById<RecyclerView>(id)
        fun args() = nav.currentBackStackEntry!!.arguments!!
        // Home's slides must load before category 2 opens, since they travel to the sub-categories
        // screen.
        waitFor("home slides") { main.findViewById<SliderView>(R.id.imageSlider).childCount == 1 }
        list(R.id.rv_most_use).row(2).tap()
        assertEquals(R.id.supCategoriesFragment, nav.currentDestination?.id)
        val slider = main.findViewById<SliderView>(R.id.imageSlider)
        // The sub-categories screen shows the two home slides it was handed.
        assertEquals(2, slider.sliderAdapter!!.getCount())
        slider.currentPagePosition = 1
        slider.getChildAt(0).tap()
        assertEquals(R.id.productsFragment, nav.currentDestination?.id)
        assertEquals(1, args().getParcelableArrayList<VendorsModel>("vendors_list")!![0].id)
        main.onBackPressed()
        waitFor("sub-categories") { nav.currentDestination?.id == R.id.supCategoriesFragment }
        // Two sub-categories, 31 and 32, from the parcel.
        assertEquals(2, list(R.id.rv_sup_category).adapter!!.itemCount)

        list(R.id.rv_sup_category).row(1).tap()
        assertEquals(R.id.vendorsFragment, nav.currentDestination?.id)
        // Sub-category 32 has vendors, so tapping it opens the vendors screen with id 32.
        assertEquals(32, args().getInt("category_id"))
        val all = list(R.id.rv_vertical_place_list).row(0)
        assertEquals("Spices", main.findViewById<TextView>(R.id.tv_toolbar_name).text.toString())
        // A row reads name, distance, arrival time and closed label in that order, and hidden
        // views add no text. "1.1 kilo" is the distance in kilometres with one decimal.
        assertEquals(listOf("Spice House", "1.1 kilo", main.getString(R.string.expected_arrival_time) + " 60 min",
            main.getString(R.string.closed)), all.texts())
        // The vendor is closed, so tapping it keeps the vendors screen.
        all.tap()
        assertEquals(R.id.vendorsFragment, nav.currentDestination?.id)
        val special = list(R.id.rv_horizontal_place_list)
        waitFor("special vendors") { special.adapter?.itemCount == 3 }
        // Rows bound again to other vendors show those vendors' own state.
        val vertical = list(R.id.rv_vertical_place_list).adapter as PlaceVerticalAdapter
        // The list is swapped to rebind row 0 to an open special vendor, then back to this closed
        // one. The label must follow each vendor rather than stay from the last bind.
        val closed = vertical.list[0]
        vertical.list = listOf((special.adapter as PlacesHorizontalAdapter).list[0])
        assertEquals(View.GONE, list(R.id.rv_vertical_place_list).row(0).findViewById<View>(R.id.tv_close).visibility)
        vertical.list = listOf(closed)
        assertEquals(View.VISIBLE, list(R.id.rv_vertical_place_list).row(0).findViewById<View>(R.id.tv_close).visibility)
        list(R.id.rv_vertical_place_list).row(0).tap()
        assertEquals(R.id.vendorsFragment, nav.currentDestination?.id)
        val specials = (special.adapter as PlacesHorizontalAdapter).list
        (special.adapter as PlacesHorizontalAdapter).list = List(3) { specials[2] }
        // All three rows hold copies of the closed special vendor, so each shows the closed label.
        assertEquals(List(3) { View.VISIBLE }, (0..2).map { special.row(it).findViewById<View>(R.id.tv_close).visibility })
        (special.adapter as PlacesHorizontalAdapter).list = specials
        // After the list is restored, row 2, the closed vendor, keeps its label, and its tap goes
        // nowhere.
        assertEquals(View.VISIBLE, special.row(2).findViewById<View>(R.id.tv_close).visibility)
        special.row(2).tap()
        assertEquals(R.id.vendorsFragment, nav.currentDestination?.id)
        // Row 0 is open, so it has no label, and its tap opens products.
        assertEquals(View.GONE, special.row(0).findViewById<View>(R.id.tv_close).visibility)
        special.row(0).tap()
        assertEquals(R.id.productsFragment, nav.currentDestination?.id)
        // clicked_position picks vendor 1 out of vendors_list.
        assertEquals(1, args().getParcelableArrayList<VendorsModel>("vendors_list")!![args().getInt("clicked_position")].id)
    }
}
