/*
 * Walks RegisterActivity through a full sign-up in Robolectric. The flow covers the form fields, a
 * register press made too early, country and city spinners loaded from the server, an image chosen
 * through the file picker, and the final register that opens the main screen. The test then checks
 * the stored preferences for the chosen country. It also reads the new profile back from the
 * server, including the width of the uploaded image.
 */
package com.norlafen.sindbad

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import com.jaiselrahman.filepicker.activity.FilePickerActivity
import com.jaiselrahman.filepicker.model.MediaFile
import com.norlafen.sindbad.data.ApiClient
import com.norlafen.sindbad.view.activity.MainAppContentActivity
import com.norlafen.sindbad.view.activity.RegisterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File
import java.net.URL
import javax.imageio.ImageIO

class RegisterTest : AppTest() {
    /**
     * Lists a spinner's items as strings; a missing adapter gives an empty list.
     */
    private fun Spinner.items() = (0 until (adapter?.count ?: 0)).map { adapter.getItem(it).toString() }

    @Test
    fun registerWithCountryCityAndPickedImageOpensTheMainScreen() {
        // Only create() runs at first, so the fields are filled and register is pressed before the
        // activity has started or resumed.
        val screen = Robolectric.buildActivity(RegisterActivity::class.java).create()
        val reg = screen.get()
        // The email is built from the mobile, so the two always change together.
        val mobile = Shop.newMobile()
        mapOf(R.id.et_mobile_number to mobile, R.id.et_name to "Sara", R.id.et_email to "s$mobile@mail.test",
            R.id.et_street to "King Rd", R.id.et_password to "pass12").forEach { (id, text) ->
            reg.findViewById<EditText>(id).setText(text)
        }
        // Before the cities have loaded, no city is chosen and nothing is sent.
        reg.findViewById<View>(R.id.btn_register).performClick()
        screen.start().postCreate(null).resume().visible()
        // The early press must not have finished the activity.
        assertFalse(reg.isFinishing)
        val city = reg.findViewById<Spinner>(R.id.sp_city)
        // Egypt is expected to be selected first, so its three cities load without any choice.
        waitFor("Egypt's cities") { city.items() == listOf("Cairo", "Giza", "Alexandria") }
        assertEquals(listOf("Egypt", "Saudi Arabia", "Kuwait"), reg.findViewById<Spinner>(R.id.sp_country).items())
        assertTrue(reg.texts().contains("+20"))

        // Code index 1 is expected to select Saudi Arabia, whose two cities replace Egypt's; city
        // index 1 then picks Jeddah.
        reg.findViewById<Spinner>(R.id.sp_country_code).setSelection(1)
        waitFor("Saudi cities") { city.items() == listOf("Riyadh", "Jeddah") }
        city.setSelection(1)

        reg.findViewById<View>(R.id.btn_add_image).performClick()
        val picker = shadowOf(reg).nextStartedActivity
        assertEquals(FilePickerActivity::class.java.name, picker.component!!.className)
        val png = File.createTempFile("face", ".png").apply { deleteOnExit() }
        // A 4 by 4 image, so the width of 4 read from the server's image URL below ties the upload
        // to this file.
        ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png)
        shadowOf(reg).receiveResult(picker, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra("MEDIA_FILES", arrayListOf(MediaFile(png.path))))
        // After a pick, the add-image button is hidden.
        assertEquals(View.GONE, reg.findViewById<View>(R.id.btn_add_image).visibility)

        reg.findViewById<View>(R.id.btn_register).performClick()
        waitFor("register") { reg.isFinishing }
        assertEquals(MainAppContentActivity::class.java.name, shadowOf(reg).nextStartedActivity.component!!.className)
        assertFalse(preference.isUserNeedToLogin())
        // Registering with Saudi Arabia is expected to store its currency and dialing code, and a
        // delivery cost of 20.
        assertEquals("SAR", preference.countryCurrency)
        assertEquals("966", preference.getCountryCode())
        assertEquals(20, preference.getDeliveryCost())

        val me = ApiClient.getInstance().getUserProfile(preference.userToken, "en").execute().body()!!.data!!
        assertEquals(mobile, me.mobile)
        assertEquals("Jeddah", me.city!!.name)
        assertEquals(4, ImageIO.read(URL(me.image)).width)
    }
}
