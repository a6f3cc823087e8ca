/*
 * Runs the password reset from start to finish for a user who is already known to the server. The
 * forgot screen sends a code to the user's email and passes that email to the verification screen.
 * The verification screen rejects a wrong code and accepts the code the server last issued. The
 * API then shows that the new password logs in and the previous one does not.
 */
package com.norlafen.sindbad

import android.view.View
import android.widget.EditText
import com.norlafen.sindbad.data.ApiClient
import com.norlafen.sindbad.model.body_model.LoginBody
import com.norlafen.sindbad.view.activity.ForgotPasswordActivity
import com.norlafen.sindbad.view.activity.ForgotPasswordVerificationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ForgotPasswordTest : AppTest() {
    /**
     * Both password fields get the same value, "newpass1", so only the code decides whether
     * confirming works; the end of the test logs in with that password.
     */
    private fun ForgotPasswordVerificationActivity.confirm(code: String) {
        findViewById<EditText>(R.id.et_verification_code).setText(code)
        findViewById<EditText>(R.id.v_et_password).setText("newpass1")
        findViewById<EditText>(R.id.v_et_confirm_password).setText("newpass1")
        findViewById<View>(R.id.v_btn_confirm).performClick()
    }

    @Test
    fun emailGetsACodeThatTheVerificationScreenChecks() {
        val user = loggedIn()
        val email = user.email!!
        val forgot = Robolectric.buildActivity(ForgotPasswordActivity::class.java).setup().get()
        forgot.findViewById<EditText>(R.id.fp_et_email_address).setText(email)
        forgot.findViewById<View>(R.id.btn_next).performClick()
        waitFor("code sent") { forgot.isFinishing }
        assertEquals("Code has been sent to email", ShadowToast.getTextOfLatestToast())
        val next = shadowOf(forgot).nextStartedActivity
        assertEquals(ForgotPasswordVerificationActivity::class.java.name, next.component!!.className)
        assertEquals(email, next.getStringExtra("email"))

        // The verification screen is built from the intent the forgot screen started, so it gets
        // the "email" extra that was just checked.
        val verify = Robolectric.buildActivity(ForgotPasswordVerificationActivity::class.java, next).setup().get()
        verify.confirm("wrong")
        waitFor("rejected") { ShadowToast.getTextOfLatestToast() == "Wrong Code" }
        // A wrong code must leave the screen open so that the same instance can try again with the
        // right code.
        assertFalse(verify.isFinishing)
        // The second try uses the code the test server last recorded for this email, not one read
        // from the UI.
        verify.confirm(server.lastResetCode(email))
        waitFor("accepted") { verify.isFinishing }
        assertEquals("Password updated successfully", ShadowToast.getTextOfLatestToast())
        val api = ApiClient.getInstance()
        // Logging in by mobile with "newpass1" must succeed and with "secret1" must fail, which
        // shows the stored password changed and the screen did more than close.
        assertTrue(api.login("en", LoginBody(user.mobile!!, "newpass1")).execute().body()!!.isStatus)
        assertFalse(api.login("en", LoginBody(user.mobile!!, "secret1")).execute().body()!!.isStatus)
    }
}
