/*
 * Checks how RequestHandler and ErrorUtil deal with failing responses. A 500 leaves the data empty
 * and shows a server-error dialog whose button only closes it. A 401, from the orders call made
 * with a bad token, shows an auth dialog whose button logs the user out and opens login. Dialogs
 * are found through Robolectric's record of the latest AlertDialog.
 */
package com.norlafen.sindbad

import android.app.AlertDialog
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.norlafen.sindbad.model.MainResponseBody
import com.norlafen.sindbad.uitl.ErrorUtil
import com.norlafen.sindbad.uitl.RequestHandler
import com.norlafen.sindbad.view.activity.LoginActivity
import com.norlafen.sindbad.view.activity.MainAppContentActivity
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import retrofit2.Response

class RequestHandlerTest : AppTest() {
    /**
     * Fails the test if no alert dialog was shown or if the latest one is closed.
     */
    private fun shownDialog() = ShadowAlertDialog.getLatestAlertDialog()!!.also { assertTrue(it.isShowing) }

    private fun pressOk() {
        shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs the work posted to the main thread, so the button's effects are in place before the
        // asserts that follow.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun serverErrorsAreShownAndAnyClientErrorEndsTheSession() {
        loggedIn()
        // Keeps the logged-in state but swaps in a token the server does not know, so the orders
        // tab later gets a 401.
        preference.userToken = "expired"
        val main = Robolectric.buildActivity(MainAppContentActivity::class.java).setup().get()

        // 5xx: the server-error message; its button only closes the dialog.
        val data = MutableLiveData<Any>()
        val error = MutableLiveData<ErrorUtil>()
        // Building the handler processes the response: with a 500 it leaves data unset and puts an
        // ErrorUtil into error.
        RequestHandler(Response.error<MainResponseBody<Any>>(500, ResponseBody.create(null, "")), data, error)
        assertNull(data.value)
        // errorHandler needs an activity to show its dialog on; main serves as that activity.
        error.value!!.errorHandler(main)
        assertEquals(main.getString(R.string.server_error_title), shadowOf(shownDialog()).title)
        assertEquals(main.getString(R.string.server_error_msg), shadowOf(shownDialog()).message)
        pressOk()
        assertFalse(ShadowAlertDialog.getLatestAlertDialog()!!.isShowing)
        assertFalse(main.isFinishing)

        // 4xx: the orders of an unknown token answer 401; the auth dialog's button logs out to login.
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_order
        waitFor("auth dialog") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals(main.getString(R.string.auth_error_title), shadowOf(shownDialog()).title)
        assertEquals(main.getString(R.string.auth_error_msg), shadowOf(shownDialog()).message)
        pressOk()
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(main.isFinishing)
        assertEquals("", preference.userToken)
        assertTrue(preference.isUserNeedToLogin())
    }
}
