/*
 * Tests product browsing on the main screen against the test server: a vendor's products with
 * category tabs, cart and favourites; the product details sheet with price type, amount, options
 * and images; and search. Results are checked both in the UI and through the API. cart() renders
 * each server cart line as text, and favourites() returns the ids of favourite products. The
 * activity is built lazily through screen, and main and nav read from it on each use, so they
 * follow screen.recreate().
 */
package com.norlafen.sindbad

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.SearchView
import android.widget.TextView
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.norlafen.sindbad.data.ApiClient
import com.norlafen.sindbad.model.UserModel
import com.norlafen.sindbad.view.activity.MainAppContentActivity
import com.norlafen.sindbad.view.frames.ProductDetailsFragment
import com.smarteist.autoimageslider.SliderView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

class ProductsTest : AppTest() {
    /**
     * Lazy, so the activity starts on first use, after loggedIn() at the top of each test.
     */
    private val screen by lazy { Robolectric.buildActivity(MainAppContentActivity::class.java).setup() }
    private val main get() = screen.get()
    private val nav get() = main.findNavController(R.id.nav_host_fragment)

    private fun list(id: Int, root: View = main.window.decorView) = root.findViewById<RecyclerView>(id)

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The server's cart lines as "product x quantity = price options". */
    private fun cart(user: UserModel) = ApiClient.getInstance().getCart(user.apiToken!!, "en").execute().body()!!.data!!.carts!!
        .map { "${it.product!!.id} x${it.quantity} = ${it.price} " + it.cartData!!.joinToString { d -> "${d.key}:${d.value}" } }

    private fun favourites(user: UserModel) = ApiClient.getInstance().getFav(user.apiToken!!, "en").execute().body()!!.data!!.map { it.id }

    /** Opens the products of the vendor at [position] of home's latest vendors and waits for its first tab's products. */
    private fun openVendor(position: Int, firstProduct: String): RecyclerView {
        // Taps the vendor at this position among home's latest vendors.
        list(R.id.rv_new_products).row(position).tap()
        val products = list(R.id.rv_products_list)
        // The elvis binds before the comparison, so a missing adapter counts as 0 rows. Matching
        // the first name also keeps the wait from ending on rows from another vendor.
        waitFor("products") { products.adapter?.itemCount ?: 0 > 0 && products.names()[0] == firstProduct }
        return products
    }

    /**
     * single() fails when the nav host holds no ProductDetailsFragment or more than one.
     */
    private fun sheet() = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager
        .fragments.filterIsInstance<ProductDetailsFragment>().single().requireView()

    @Test
    fun productsOfAVendorShowTheCategoryTabsAddToCartAndToggleFavourites() {
        val user = loggedIn()
        val products = openVendor(0, "Bananas")
        val tabs = list(R.id.rv_vendors_list)
        // The first vendor has the tabs Fruits and Vegetables. Its first fruit row carries a
        // discount badge, while Tomatoes under Vegetables does not.
        assertEquals(listOf("Fruits", "Vegetables"), (0..1).flatMap { tabs.row(it).texts() })
        assertEquals(listOf("Bananas", "Apples"), products.names())
        val badge = { products.row(0).findViewById<View>(R.id.tv_product_discount).visibility }
        assertEquals(View.VISIBLE, badge())
        tabs.row(1).tap()
        waitFor("vegetables") { products.names() == listOf("Tomatoes") }
        assertEquals(View.GONE, badge())

        // Adding straight from the list puts Tomatoes into the cart without opening the sheet.
        products.row(0).tap(R.id.btn_add_product)
        waitFor("cart line") { cart(user).isNotEmpty() }
        // Tomatoes is product 3, giving a line of 1.0 at 12.0. With no options the text ends in a
        // trailing space.
        assertEquals(listOf("3 x1.0 = 12.0 "), cart(user))
        // The heart state is read from the drawable resource it was created from: fave_icon when a
        // favourite, fave_icon_2 when not.
        fun heart() = shadowOf(products.row(0).findViewById<ImageView>(R.id.img_fav).drawable).createdFromResId
        products.row(0).tap(R.id.img_fav)
        waitFor("heart on") { heart() == R.drawable.fave_icon }
        assertEquals(listOf(3), favourites(user))
        products.row(0).tap(R.id.img_fav)
        waitFor("heart off") { heart() == R.drawable.fave_icon_2 }
        assertEquals(emptyList<Int>(), favourites(user))

        main.onBackPressed()
        waitFor("home") { nav.currentDestination?.id == R.id.navigation_home }
        // Minced Beef, product 6, has options, so its add button opens the details sheet with
        // product_id 6 instead of adding; the cart stays at one line.
        openVendor(2, "Minced Beef").row(0).tap(R.id.btn_add_product)
        assertEquals(R.id.productDetailsFragment, nav.currentDestination?.id)
        assertEquals(6, nav.currentBackStackEntry!!.arguments!!.getInt("product_id"))
        assertEquals(1, cart(user).size)
    }

    @Test
    fun productDetailsShowTheProductAndAddTheChosenOptionsAmountAndPriceTypeToTheCart() {
        val user = loggedIn()
        val slider = main.findViewById<SliderView>(R.id.imageSlider)
        // The home slider must hold exactly one slide, and tapping it opens the Bananas sheet.
        waitFor("slides") { slider.childCount == 1 }
        slider.getChildAt(0).tap()
        var sheet = sheet()
        waitFor("bananas") { sheet.text(R.id.tv_product_name) == "Bananas" }
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.rl_price_control).visibility)
        // Bananas cost 20.0 per kilo and 2.4 per piece. The switch selects per piece and one
        // increase raises the amount from 1.0 to 2.0, so the line is 2.0 at 2 × 2.4 = 4.8.
        assertEquals("Price for kilo :20.0", sheet.text(R.id.tv_product_price))
        sheet.tap(R.id.sc_price_switcher)
        assertEquals("Price for piece :2.4", sheet.text(R.id.tv_product_price))
        sheet.tap(R.id.btn_increase)
        assertEquals("2.0", sheet.text(R.id.tv_order_amount))
        sheet.tap(R.id.btn_add_to_cart)
        waitFor("sheet closed") { nav.currentDestination?.id == R.id.navigation_home }
        assertEquals(listOf("2 x2.0 = 4.8 "), cart(user))

        openVendor(2, "Minced Beef").row(0).tap(R.id.btn_add_product)
        sheet = sheet()
        waitFor("beef") { sheet.text(R.id.tv_product_name) == "Minced Beef" }
        val rate = ApiClient.getInstance().getProductWithId("", "en", 6).execute().body()!!.data!!.rate
        // The rate shown must equal the rate read from the API without a token, as formatted by
        // toString().
        assertEquals(listOf("Freshly minced beef.", rate.toString()), listOf(R.id.tv_product_description, R.id.tv_product_rate).map { sheet.text(it) })
        assertEquals(2, sheet.findViewById<SliderView>(R.id.sv_product_img).sliderAdapter!!.getCount())
        // Beef has no price-type control, unlike Bananas.
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.rl_price_control).visibility)
        val options = list(R.id.rv_product_details, sheet)
        assertEquals(listOf("Fat", "Mince"), (0..1).map { options.row(it).text(R.id.tv_details_name) })
        val mince = list(R.id.rv_sup_details_list, options.row(1))
        assertEquals(listOf("Fine", "Coarse"), (0..1).map { mince.row(it).text(R.id.rb_detail_checked) })
        assertEquals("5.0 EGP", mince.row(1).text(R.id.tv_details_price))
        mince.row(1).tap()
        // Two increases and one decrease move beef from 1.0 to 1.5: 1.0 + 0.5 + 0.5 − 0.5.
        listOf(R.id.btn_increase, R.id.btn_increase, R.id.btn_decrease).forEach { sheet.tap(it) }
        assertEquals("1.5", sheet.text(R.id.tv_order_amount))
        fun typeAmount(text: String) {
            sheet.tap(R.id.tv_order_amount)
            val input = ShadowDialog.getLatestDialog()
            input.findViewById<EditText>(R.id.et_order_number).setText(text)
            input.findViewById<View>(R.id.btn_update).tap()
        }
        // Typing "." is rejected and keeps 1.5, while "3" sets the amount to 3.0.
        typeAmount(".")
        assertEquals("1.5", sheet.text(R.id.tv_order_amount))
        typeAmount("3")
        assertEquals("3.0", sheet.text(R.id.tv_order_amount))
        sheet.tap(R.id.btn_add_to_cart)
        // The sheet was opened from the products list, so closing it returns to productsFragment.
        waitFor("sheet closed") { nav.currentDestination?.id == R.id.productsFragment }
        // The beef line keeps Fat:Lean although only Coarse was tapped, and 3.0 of it is priced at
        // 1035.0.
        assertEquals(listOf("2 x2.0 = 4.8 ", "6 x3.0 = 1035.0 Fat:Lean, Mince:Coarse"), cart(user))
    }

    @Test
    fun searchListsMatchingProductsAddsThemToTheCartAndShowsTheEmptyView() {
        val user = loggedIn()
        main.findViewById<View>(R.id.img_toolbar_search).tap()
        assertEquals(R.id.searchFragment, nav.currentDestination?.id)
        val box = main.findViewById<SearchView>(R.id.sv_search)
        val results = list(R.id.rc_search)
        box.setQuery("banan", true)
        // The query "banan" must match Bananas alone.
        waitFor("results") { results.adapter?.itemCount == 1 }
        assertEquals(listOf("Bananas"), results.names())
        results.row(0).tap(R.id.btn_add_product)
        // Adding from search shows an alert with the add_success message, and the cart then holds
        // Bananas, product 2, at 1.0 per piece for 2.4.
        waitFor("added") { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message } == main.getString(R.string.add_success) }
        assertEquals(listOf("2 x1.0 = 2.4 "), cart(user))
        results.row(0).tap(R.id.img_fav)
        waitFor("favourite") { favourites(user) == listOf(2) }
        fun heart() = shadowOf(list(R.id.rc_search).row(0).findViewById<ImageView>(R.id.img_fav).drawable).createdFromResId
        waitFor("heart on") { heart() == R.drawable.fave_icon }
        // After recreation the rebuilt row must still show the filled heart; the list is looked up
        // again because main now returns the new activity.
        screen.recreate()
        assertEquals(R.drawable.fave_icon, heart())

        main.findViewById<SearchView>(R.id.sv_search).setQuery("durian", true)
        // A query with no match empties the list and shows the rl_search_empty view.
        waitFor("no results") { list(R.id.rc_search).adapter?.itemCount == 0 }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.rl_search_empty).visibility)
    }
}
