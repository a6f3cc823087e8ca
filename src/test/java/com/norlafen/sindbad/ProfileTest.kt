/*
 * Drives the profile side of the main screen in Robolectric against the shop server the tests use:
 * the notifications tab, favourites, the about and terms pages, the account form with its image,
 * the language switch and logout. Every test first calls loggedIn(). Where it needs data, it then
 * seeds the server with direct ApiClient calls. It then builds MainAppContentActivity, switches to
 * a tab and opens a row, and waits for the nav destination before it touches that screen's views.
 * Results are checked on the views and also on the server, by fetching the profile again.
 */
package com.norlafen.sindbad

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.widget.SwitchCompat
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import com.jaiselrahman.filepicker.activity.FilePickerActivity
import com.jaiselrahman.filepicker.model.MediaFile
import com.norlafen.sindbad.data.ApiClient
import com.norlafen.sindbad.model.body_model.AddToCartBody
import com.norlafen.sindbad.model.body_model.CheckOutBody
import com.norlafen.sindbad.view.activity.LoginActivity
import com.norlafen.sindbad.view.activity.MainAppContentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URL
import javax.imageio.ImageIO

class ProfileTest : AppTest() {
    /**
     * A getter, so each use asks ApiClient for its instance at that moment and the test object
     * never holds one.
     */
    private val api get() = ApiClient.getInstance()

    /**
     * Runs the full setup lifecycle. The optional intent lets a restart intent, captured from a
     * finishing activity, be replayed as a new activity, as the language test does.
     */
    private fun main(intent: Intent? = null) = Robolectric.buildActivity(MainAppContentActivity::class.java, intent).setup().get()

    /**
     * This is null when the nav controller has no current destination, so comparing it with an id
     * gives false rather than throwing.
     */
    private fun MainAppContentActivity.dest() = findNavController(R.id.nav_host_fragment).currentDestination?.id

    /**
     * Returns the same activity, so a tab switch can be chained after main(). The wait only ends
     * when the tab's menu item id is also the id of its nav destination, which this helper relies
     * on for the tabs used here.
     */
    private fun MainAppContentActivity.tab(id: Int) = apply {
        findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = id
        waitFor("tab") { dest() == id }
    }

    /**
     * Clicks a row on the current screen, then waits until navigation reaches the given
     * destination, so the caller can look up that destination's views.
     */
    private fun MainAppContentActivity.open(row: Int, dest: Int) {
        findViewById<View>(row).performClick()
        waitFor("destination") { dest() == dest }
    }

    /**
     * Fetches the user's profile straight from the server in English. The two !! make an empty
     * body or missing data fail the test right here.
     */
    private fun profile(token: String) = api.getUserProfile(token, "en").execute().body()!!.data!!

    @Test
    fun notificationsTabListsTheServersNoticeAndClearsItsDot() {
        val token = loggedIn().apiToken!!
        // Adds a cart line and checks it out, so the server holds an order whose id the notice
        // text is expected to carry.
        val line = api.addToCart(token, "en", AddToCartBody(1, 2.0, 0, emptyList())).execute().body()!!.data!!.id
        val order = api.checkOut(token, CheckOutBody(1, "", listOf(line), "30.0444,31.2357", ""), "en").execute().body()!!.data!!.id
        // One unread notification is stored before the activity exists, so the badge should
        // already show once the screen is built.
        preference.setUnReadNotificationCount(1)
        val main = main()
        val nav = main.findViewById<BottomNavigationView>(R.id.nav_view)
        assertTrue(nav.getBadge(R.id.navigation_notifications)!!.isVisible)

        main.tab(R.id.navigation_notifications)
        waitFor("notice") { "Order #$order received" in main.texts() }
        // The body is matched by its prefix only, so anything after the total may vary.
        assertTrue(main.texts().any { it.startsWith("We got your order #$order (98.4 EGP)") })
        // Opening the tab is expected to clear both the dot and the stored count.
        assertFalse(nav.getBadge(R.id.navigation_notifications)!!.isVisible)
        assertEquals(0, preference.getUnReadNotificationCount())
    }

    @Test
    fun profileRowsOpenFavouritesAboutAndTermsWithTheServersContent() {
        val token = loggedIn().apiToken!!
        // Favourites products 4 and 5 on the server through addOrDeleteFav. The responses are not
        // checked here; the wait for two rows below does that.
        listOf(4, 5).forEach { api.addOrDeleteFav(token, "en", JsonObject().apply { addProperty("product_id", it) }).execute() }
        // The controller is kept so the activity can be recreated later, which checks that the
        // removal survives a restart.
        val screen = Robolectric.buildActivity(MainAppContentActivity::class.java).setup()
        var main = screen.get().tab(R.id.navigation_profile)

        main.open(R.id.ll_settings_fav, R.id.faviortyFragment)
        // A lambda, so every call looks the list up again. After recreate() it reads main, which
        // by then is the new activity.
        val favourites = { main.findViewById<RecyclerView>(R.id.rc_fav).names() }
        waitFor("favourites") { favourites().size == 2 }
        // The first row shown is kept and the second is dropped, whatever products they are.
        val (kept, dropped) = favourites()
        main.findViewById<RecyclerView>(R.id.rc_fav).row(1).tap(R.id.img_fav)
        waitFor("removed") { favourites() == listOf(kept) }
        // recreate() makes a new activity instance, so main must be rebound before any views are
        // read.
        main = screen.recreate().get()
        assertEquals(listOf(kept), favourites())
        // Goes back to the profile tab so the next row can be clicked.
        main.onBackPressed()
        waitFor { main.dest() == R.id.navigation_profile }
        main.open(R.id.ll_about, R.id.aboutFragment)
        waitFor("about") { "Sindbad brings fresh food from local shops to your door." in main.texts() }
        main.onBackPressed()
        waitFor { main.dest() == R.id.navigation_profile }
        main.open(R.id.ll_terms_and_conditions, R.id.termsFragment)
        waitFor("terms") { "Orders are paid on delivery. Prices include VAT shown at checkout." in main.texts() }
    }

    @Test
    fun accountLoadsTheProfileAndSavesAnEditedName() {
        val user = loggedIn()
        val main = main().tab(R.id.navigation_profile)
        // Takes the number of GET clients/profile requests served so far, so the later check can
        // see how many requests opening the account screen added.
        val profiles = server.served("GET clients/profile")
        main.open(R.id.ll_profile, R.id.accountFragment)
        val name = main.findViewById<EditText>(R.id.et_name)
        // The mobile field filling in is taken as the sign that the profile has loaded.
        waitFor("profile") { main.findViewById<EditText>(R.id.et_mobile_number).text.toString() == user.mobile }
        assertEquals("Tester", name.text.toString())
        assertEquals(user.email, main.findViewById<EditText>(R.id.et_email).text.toString())
        // Three countries, and three cities for the country selected at first.
        assertEquals(3, main.findViewById<Spinner>(R.id.sp_country).adapter.count)
        assertEquals(3, main.findViewById<Spinner>(R.id.sp_city).adapter.count)

        // A country change keeps the edits; a country without cities leaves no city to send.
        name.setText("Nour Salem")
        // The third country code is expected to have no cities at all.
        main.findViewById<Spinner>(R.id.sp_country_code).setSelection(2)
        waitFor("no cities") { main.findViewById<Spinner>(R.id.sp_city).adapter.count == 0 }
        // Waits one fixed second of wall-clock time, so any late answers arrive before the edited
        // name and the request count are checked.
        val settled = System.currentTimeMillis() + 1000
        waitFor("settled") { System.currentTimeMillis() > settled }
        assertEquals("Nour Salem", name.text.toString())
        // The cities answer more than once, and the profile is still asked for once.
        assertEquals(profiles + 1, server.served("GET clients/profile"))
        // Pressed while no city exists. The check further down, that the server still holds
        // Tester, shows that this press sends nothing.
        main.findViewById<View>(R.id.btn_edit).performClick()
        main.findViewById<Spinner>(R.id.sp_country_code).setSelection(1)
        // The first of the two cities is expected to be selected, since the saved city checked
        // below is Riyadh.
        waitFor("Saudi cities") { main.findViewById<Spinner>(R.id.sp_city).adapter.count == 2 }
        assertEquals("Tester", profile(user.apiToken!!).name)
        main.findViewById<View>(R.id.btn_edit).performClick()
        // This second press saves; the server profile is polled until it holds the new name.
        waitFor("saved") { profile(user.apiToken!!).name == "Nour Salem" }
        assertEquals("Riyadh", profile(user.apiToken!!).city!!.name)
    }

    @Test
    fun accountSendsAPickedImageAndTheDefaultOneOnRemove() {
        val user = loggedIn()
        // A 5 by 3 PNG, so a saved width of 5 ties the uploaded image to this file.
        val png = File.createTempFile("face", ".png").apply { deleteOnExit() }
        png.outputStream().use { Bitmap.createBitmap(5, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val main = main().tab(R.id.navigation_profile)
        main.open(R.id.ll_profile, R.id.accountFragment)
        waitFor("profile") { main.findViewById<EditText>(R.id.et_mobile_number).text.toString() == user.mobile }
        // Presses save and polls the server until the profile image's width, read by downloading
        // its URL, differs from before. Passing null means any image at all ends the wait.
        fun savedImageWidth(before: Int?): Int? {
            main.findViewById<View>(R.id.btn_edit).performClick()
            var width: Int? = before
            waitFor("saved image") { width = profile(user.apiToken!!).image?.let { ImageIO.read(URL(it)).width }; width != before }
            return width
        }

        main.findViewById<View>(R.id.btn_add_image).performClick()
        // The picker must be started for a result, so that receiveResult can feed its answer back.
        val pick = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(FilePickerActivity::class.java.name, pick.component!!.className)
        // Feeds back a result shaped as the picker returns it: a MEDIA_FILES list holding one
        // file.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra("MEDIA_FILES", arrayListOf(MediaFile(png.path))))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.btn_remove_image).visibility)
        assertEquals(5, savedImageWidth(null))

        main.findViewById<View>(R.id.btn_remove_image).performClick()
        assertEquals(View.GONE, main.findViewById<View>(R.id.btn_remove_image).visibility)
        // Remove is expected to upload the default_user drawable, so the expected width is that
        // drawable's decoded width. Waiting from 5 only ends if that width is not 5.
        assertEquals(BitmapFactory.decodeResource(main.resources, R.drawable.default_user).width, savedImageWidth(5))
    }

    @Test
    fun settingsSwitchesTheLanguageAndRestartsTheMainScreen() {
        loggedIn()
        var main = main().tab(R.id.navigation_profile)
        // The switch is checked while English is on. So the Arabic pass starts checked and the
        // English pass starts unchecked, and each pass expects the screen to restart in a new
        // task.
        for ((lang, checkedAfter, title) in listOf(Triple("ar", false, "حسابي"), Triple("en", true, "Profile"))) {
            main.open(R.id.ll_settings, R.id.settingsFragment)
            val switch = main.findViewById<SwitchCompat>(R.id.sc_language_switcher)
            assertEquals(!checkedAfter, switch.isChecked)
            switch.performClick()
            assertEquals(lang, preference.language)
            assertTrue(main.isFinishing)
            val restart = shadowOf(main).nextStartedActivity
            assertEquals(MainAppContentActivity::class.java.name, restart.component!!.className)
            // Masks the flags down to these two, so any other flags on the intent don't affect the
            // match.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK,
                restart.flags and (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            // Replays the captured restart intent as a new activity, then checks its locale and
            // the profile title in that language.
            main = main(restart).tab(R.id.navigation_profile)
            assertEquals(lang, main.resources.configuration.locales[0].language)
            assertTrue(title in main.texts())
        }
    }

    @Test
    fun logoutClearsTheSessionAndOpensLoginAsANewTask() {
        loggedIn()
        val main = main().tab(R.id.navigation_profile)
        main.findViewById<View>(R.id.ll_logout).performClick()
        // Logout is checked with no wait: the token is emptied, login is required and the activity
        // is finishing straight after the click.
        assertEquals("", preference.userToken)
        assertTrue(preference.isUserNeedToLogin())
        assertTrue(main.isFinishing)
        val login = shadowOf(main).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0 && login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }
}
