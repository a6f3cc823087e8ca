/*
 * Tests the login screen against the test server. On opening, the screen loads three country
 * codes, and its links start the register and forgot-password screens. A correct login stores the
 * token and the country settings and opens the main screen. A wrong password shows the server's
 * message in a dialog, and skip still continues. registered() returns a user the server knows with
 * no stored session, so each test starts logged out.
 */
package com.norlafen.sindbad

import android.view.View
import android.widget.EditText
import android.widget.Spinner
import com.norlafen.sindbad.view.activity.ForgotPasswordActivity
import com.norlafen.sindbad.view.activity.LoginActivity
import com.norlafen.sindbad.view.activity.MainAppContentActivity
import com.norlafen.sindbad.view.activity.RegisterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog

class LoginTest : AppTest() {
    /**
     * Every test types only after the country-code spinner holds exactly 3 entries.
     */
    private fun openLogin(): LoginActivity = Robolectric.buildActivity(LoginActivity::class.java).setup().get().also { login ->
        waitFor("country codes") { login.findViewById<Spinner>(R.id.sp_country_code).adapter?.count == 3 }
    }

    private fun LoginActivity.logIn(mobile: String, password: String) {
        findViewById<EditText>(R.id.et_mobile_number).setText(mobile)
        findViewById<EditText>(R.id.et_password).setText(password)
        findViewById<View>(R.id.btn_login).performClick()
    }

    /** A client the server knows, with no session stored on the device. */
    private fun registered() = loggedIn().also {
        // Clears the whole "com.norlafen.sindbad sharedPreferenceName" file with commit(), which
        // writes before the activity is built. The language is then set to "en" again.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.norlafen.sindbad sharedPreferenceName", 0).edit().clear().commit()
        preference.language = "en"
    }

    /**
     * Returns null when nothing was started. Robolectric's nextStartedActivity removes the intent
     * it returns, so each call sees only starts made since the last one.
     */
    private fun LoginActivity.next() = shadowOf(this).nextStartedActivity?.component?.className

    @Test
    fun goodLoginStoresTheSessionAndOpensTheMainScreen() {
        val user = registered()
        val login = openLogin()
        assertTrue(login.texts().contains("+20"))
        login.findViewById<View>(R.id.tv_register).performClick()
        // The register and forgot-password links are checked before logging in, while the activity
        // is still open.
        assertEquals(RegisterActivity::class.java.name, login.next())
        login.findViewById<View>(R.id.tv_forget_password).performClick()
        assertEquals(ForgotPasswordActivity::class.java.name, login.next())

        login.logIn(user.mobile!!, "secret1")
        waitFor("login") { login.isFinishing }
        assertEquals(MainAppContentActivity::class.java.name, login.next())
        // The stored values come from the login: the token equals the user's apiToken, the
        // currency is "EGP", the country code "20" and the delivery cost 30.
        assertEquals(user.apiToken, preference.userToken)
        assertEquals("EGP", preference.countryCurrency)
        assertEquals("20", preference.getCountryCode())
        assertEquals(30, preference.getDeliveryCost())
        assertFalse(preference.isUserNeedToLogin())
        // No log line may contain the password or the session token.
        assertFalse(ShadowLog.getLogs().any { it.msg.contains("secret1") || it.msg.contains(user.apiToken!!) })
    }

    @Test
    fun wrongPasswordShowsTheServersErrorAndSkipStillOpensTheMainScreen() {
        val user = registered()
        val login = openLogin()
        login.logIn(user.mobile!!, "wrong")
        waitFor("error dialog") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("The password is wrong.", dialog.title)
        assertEquals("The password is wrong.", dialog.message)
        // A failed login leaves the token empty and the user still marked as needing login;
        // pressing skip then clears that mark.
        assertEquals("", preference.userToken)
        assertTrue(preference.isUserNeedToLogin())
        login.findViewById<View>(R.id.tv_skip).performClick()
        assertEquals(MainAppContentActivity::class.java.name, login.next())
        assertFalse(preference.isUserNeedToLogin())
    }
}
