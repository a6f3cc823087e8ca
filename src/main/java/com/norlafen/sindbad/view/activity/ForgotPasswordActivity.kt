/*
 * First step of a password reset: the user types an email, the view model is asked to send a code,
 * and on success the verification screen opens with that email. onCreate sets up the toolbar,
 * click handlers and LiveData observers in that order, so results can only reach the screen once
 * observation starts. The loading dialog shown on submit is hidden by whichever observer fires,
 * success or error. The email is read from the field again when success arrives, so the value
 * passed on is what the field holds at that moment.
 */
package com.norlafen.sindbad.view.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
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
import com.norlafen.sindbad.viewmodel.ForgotPasswordViewModel

class ForgotPasswordActivity : BaseActivity() {
    private lateinit var viewModel: ForgotPasswordViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)

        // The provider scopes the view model to this activity, so it outlives rotation and a
        // pending request keeps its observers.
        viewModel = ViewModelProvider(this).get(ForgotPasswordViewModel::class.java)

        setupToolbar()
        onClick()
        observeData()
    }

    /**
     * The toolbar layout is shared; here only the back arrow and title stay, and INVISIBLE keeps
     * the hidden icons' space so the title does not shift.
     */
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

        findViewById<Button>(R.id.btn_next).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Nothing is sent unless validation passes; there is no email format check, only a
                // blank check.
                if (validation()) {
                    showDialog()
                    viewModel.forgotPassword(findViewById<EditText>(R.id.fp_et_email_address).text.toString())
                }
            }
        })
    }

    private fun observeData() {
        // Any emitted value counts as success; its content is only logged, never inspected.
        viewModel.mutableLiveData.observe(this, object : Observer<Any> {
            override fun onChanged(t: Any?) {
                hideDialog()
                Toast.makeText(this@ForgotPasswordActivity, "Code has been sent to email", Toast.LENGTH_SHORT).show()
                Log.d("7ima", "observeData: ${t}")
                val intent = Intent(this@ForgotPasswordActivity, ForgotPasswordVerificationActivity::class.java)
                // The "email" key must match the one ForgotPasswordVerificationActivity reads, or
                // that screen gets null.
                intent.putExtra("email", findViewById<EditText>(R.id.fp_et_email_address).text.toString())
                startActivity(intent)
                // Closing this screen means back from the verification screen skips past it.
                finish()
            }
        })

        // On error the screen stays open with the typed email, so the user can retry.
        viewModel.onErrorThrowableMutableLiveData.observe(this, object : Observer<String> {
            override fun onChanged(t: String?) {
                hideDialog()
                Toast.makeText(this@ForgotPasswordActivity, "${t.toString()}", Toast.LENGTH_SHORT).show()
                Log.d("7ima", "observeData: Error: $t")
            }
        })
    }

    /**
     * isBlank rejects whitespace too: "   " fails, focus moves to the field and it shows the
     * required error.
     */
    private fun validation(): Boolean {
        if (findViewById<EditText>(R.id.fp_et_email_address).text.toString().isBlank()) {
            findViewById<EditText>(R.id.fp_et_email_address).requestFocus()
            findViewById<EditText>(R.id.fp_et_email_address).error = getString(R.string.required_failed)

            return false
        }

        return true
    }
}
