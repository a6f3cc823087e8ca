/*
 * Checks client-side validation on the login, forgot-password, verification and register screens
 * through one helper, rejects. Each call sets some fields, taps the submit button and checks three
 * things: the error on one field, no visible loading dialog, and an open screen. Calls on the same
 * activity run in sequence, and text set by an earlier call stays in place, so the order of the
 * cases matters.
 */
package com.norlafen.sindbad

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import com.norlafen.sindbad.view.activity.ForgotPasswordActivity
import com.norlafen.sindbad.view.activity.ForgotPasswordVerificationActivity
import com.norlafen.sindbad.view.activity.LoginActivity
import com.norlafen.sindbad.view.activity.RegisterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

/** Blank fields (and mismatched passwords) get the field error, and no request is sent. */
class FormRulesTest : AppTest() {
    /** Fills [filled], presses [button]: [field] shows [error], no loading dialog (no request) and the screen stays. */
    private fun Activity.rejects(button: Int, field: Int, filled: Map<Int, String>, error: Int = R.string.required_failed) {
        // Only the fields in the map are written, so the other fields keep whatever an earlier
        // call left in them.
        filled.forEach { (id, text) -> findViewById<EditText>(id).setText(text) }
        findViewById<View>(button).performClick()
        assertEquals(getString(error), findViewById<EditText>(field).error?.toString())
        // assertNotEquals(true, ...) passes both when no dialog was ever shown (null) and when the
        // latest one is hidden.
        assertNotEquals(true, ShadowDialog.getLatestDialog()?.isShowing)
        assertFalse(isFinishing)
    }

    @Test
    fun loginForgotAndVerificationCheckTheirFields() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The form is used only once the country-code spinner has an adapter, meaning the screen's
        // startup loading has finished.
        waitFor("country codes") { login.findViewById<Spinner>(R.id.sp_country_code).adapter != null }
        // A single space must count as blank, so whitespace-only input is rejected like an empty
        // field.
        login.rejects(R.id.btn_login, R.id.et_mobile_number, mapOf(R.id.et_mobile_number to " ", R.id.et_password to "pw"))
        login.rejects(R.id.btn_login, R.id.et_password, mapOf(R.id.et_mobile_number to "0100", R.id.et_password to " "))

        val forgot = Robolectric.buildActivity(ForgotPasswordActivity::class.java).setup().get()
        forgot.rejects(R.id.btn_next, R.id.fp_et_email_address, mapOf(R.id.fp_et_email_address to "  "))

        val verify = Robolectric.buildActivity(ForgotPasswordVerificationActivity::class.java,
            Intent().putExtra("email", "a@mail.test")).setup().get()
        // Destructuring a three-item list names the ids of the code, password and confirmation
        // fields.
        val (code, pw, again) = listOf(R.id.et_verification_code, R.id.v_et_password, R.id.v_et_confirm_password)
        verify.rejects(R.id.v_btn_confirm, code, mapOf(code to " ", pw to "pw1", again to "pw1"))
        // The code now holds "123456" and stays that way for the next cases, so only the password
        // side is blank.
        verify.rejects(R.id.v_btn_confirm, pw, mapOf(code to "123456", pw to " "))
        // The code is still "123456" from the previous call and the password becomes "pw1", so
        // only the confirmation is blank.
        verify.rejects(R.id.v_btn_confirm, again, mapOf(pw to "pw1", again to " "))
        // Only the confirmation changes, to "pw2", while the password keeps "pw1"; the mismatch
        // error is expected on the password field, and the next line expects it on the
        // confirmation too.
        verify.rejects(R.id.v_btn_confirm, pw, mapOf(again to "pw2"), R.string.password_not_match)
        assertEquals(verify.getString(R.string.password_not_match), verify.findViewById<EditText>(again).error?.toString())
    }

    @Test
    fun registerChecksEveryField() {
        val reg = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        // Register is checked only after the city spinner holds 3 entries.
        waitFor("cities") { reg.findViewById<Spinner>(R.id.sp_city).adapter?.count == 3 }
        val fields = listOf(R.id.et_mobile_number, R.id.et_name, R.id.et_email, R.id.et_street, R.id.et_password)
        // For index i, the fields before it get "x" and field i gets " ". At i = 2, for example,
        // the map is mobile "x", name "x", email " ". Fields after i are still empty, yet the
        // error must appear on field i.
        fields.forEachIndexed { i, id ->
            reg.rejects(R.id.btn_register, id, fields.take(i + 1).associateWith { if (it == id) " " else "x" })
        }
    }
}
