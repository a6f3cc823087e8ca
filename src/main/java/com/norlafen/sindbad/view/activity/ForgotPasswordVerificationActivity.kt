/*
 * Second step of a password reset: the email passed by the previous screen, a typed code and a new
 * password entered twice go to the view model in one VerificationModel. onCreate reads the email
 * extra before wiring the toolbar, click handlers and observers, so the click handler always sees
 * it. Submit shows a loading dialog that either observer hides; success toasts and closes the
 * screen, while an error leaves the form filled for another try.
 */
package com.norlafen.sindbad.view.activity

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.norlafen.sindbad.R
import com.norlafen.sindbad.base.BaseActivity
import com.norlafen.sindbad.model.VerificationModel
import com.norlafen.sindbad.viewmodel.ForgotPasswordVerificationViewModel

class ForgotPasswordVerificationActivity : BaseActivity() {
    private lateinit var viewModel: ForgotPasswordVerificationViewModel
    /**
     * Stays null if the screen was started without the "email" extra, and is then passed into
     * VerificationModel as-is.
     */
    private var email: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password_verification)

        email = intent.getStringExtra("email")
        viewModel = ViewModelProvider(this).get(ForgotPasswordVerificationViewModel::class.java)

        setupToolbar()
        onClick()
        observeData()
    }

    private fun setupToolbar() {
        findViewById<ImageView>(R.id.img_back_arrow).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_toolbar_name).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.img_toolbar_logo).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.img_cart).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.img_toolbar_search).visibility = View.INVISIBLE

        findViewById<TextView>(R.id.tv_toolbar_name).text = getString(R.string.forget_password)
    }

    private fun onClick() {
        findViewById<ImageView>(R.id.img_back_arrow).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(p0: View?) {
                finish()
            }
        })

        findViewById<Button>(R.id.v_btn_confirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (validation()) {
                    showDialog()
                    // Arguments go as email, code, new password; the confirm field is not sent and
                    // only serves validation.
                    viewModel.forgotPasswordVerification(VerificationModel(email, findViewById<EditText>(R.id.et_verification_code).text.toString(), findViewById<EditText>(R.id.v_et_password).text.toString()))
                }
            }
        })
    }

    private fun observeData() {
        viewModel.mutableLiveData.observe(this, object : Observer<Any> {
            // Like the first step, any emitted value is treated as success regardless of content.
            override fun onChanged(t: Any?) {
                hideDialog()
                Toast.makeText(this@ForgotPasswordVerificationActivity, "Password updated successfully", Toast.LENGTH_SHORT).show()
                // Because the first step already finished itself, closing here returns to the
                // screen before the reset flow.
                finish()
            }
        })

        viewModel.onErrorThrowableMutableLiveData.observe(this, object : Observer<String> {
            override fun onChanged(t: String?) {
                hideDialog()
                Toast.makeText(this@ForgotPasswordVerificationActivity, "${t.toString()}", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Checks run in order and stop at the first failure, so only one problem is flagged per tap.
     * For code "123", password "abc", confirm "" the third check fails; with confirm "abd" all
     * blank checks pass and the mismatch check fails.
     */
    private fun validation(): Boolean {
        if (findViewById<EditText>(R.id.et_verification_code).text.toString().isBlank()) {
            findViewById<EditText>(R.id.et_verification_code).requestFocus()
            findViewById<EditText>(R.id.et_verification_code).error = getString(R.string.required_failed)

            return false
        }

        if (findViewById<EditText>(R.id.v_et_password).text.toString().isBlank()) {
            findViewById<EditText>(R.id.v_et_password).requestFocus()
            findViewById<EditText>(R.id.v_et_password).error = getString(R.string.required_failed)

            return false
        }

        if (findViewById<EditText>(R.id.v_et_confirm_password).text.toString().isBlank()) {
            findViewById<EditText>(R.id.v_et_confirm_password).requestFocus()
            findViewById<EditText>(R.id.v_et_confirm_password).error = getString(R.string.required_failed)

            return false
        }

        // The comparison is exact, so "abc " and "abc" count as different even though both pass
        // the blank checks.
        if (findViewById<EditText>(R.id.v_et_confirm_password).text.toString() != findViewById<EditText>(R.id.v_et_password).text.toString()) {
            findViewById<EditText>(R.id.v_et_confirm_password).requestFocus()
            // The second requestFocus wins, leaving focus on the password field while both fields
            // show the mismatch error.
            findViewById<EditText>(R.id.v_et_password).requestFocus()
            findViewById<EditText>(R.id.v_et_confirm_password).error = getString(R.string.password_not_match)
            findViewById<EditText>(R.id.v_et_password).error = getString(R.string.password_not_match)

            return false
        }

        return true
    }
}
