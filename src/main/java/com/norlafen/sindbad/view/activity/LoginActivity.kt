/*
 * Runs the login screen. On creation it shows a progress dialog and asks for the country list,
 * then fills the country-code spinner when the list arrives. The login button sends the mobile
 * number and password to the login view model once both fields are non-blank. Results come back
 * through LiveData observers: a user result closes the dialog and opens the main content screen,
 * while an error from either view model closes the dialog and hands the error to its own handler.
 * Skip marks the user as not needing login and goes straight to the main screen.
 */
package com.norlafen.sindbad.view.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.norlafen.sindbad.R
import com.norlafen.sindbad.base.BaseActivity
import com.norlafen.sindbad.model.CountryModel
import com.norlafen.sindbad.model.UserModel
import com.norlafen.sindbad.uitl.ErrorUtil
import com.norlafen.sindbad.view.adapter.CountryCodeAdapter
import com.norlafen.sindbad.viewmodel.CountriesViewModel
import com.norlafen.sindbad.viewmodel.LoginViewModel
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity() {

    lateinit var viewModel: LoginViewModel
    lateinit var countriesViewModel: CountriesViewModel
    // Set by the spinner listener to the entry of countryList at the selected position.
    lateinit var selectedCountry: CountryModel
    // Assigned from the countries LiveData and used both as the spinner's data and for position
    // lookups.
    lateinit var countryList: List<CountryModel>


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // Must run before observeData, because the observers attach to the view models created
        // here and reading an uninitialized lateinit property would throw.
        initVariable()

        onClick()
        observeData()
    }

    private fun initVariable() {
        viewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
        countriesViewModel = ViewModelProvider(this).get(CountriesViewModel::class.java)
        // The dialog opened here is closed by either the countries result observer or the
        // countries error observer.
        showDialog()
        countriesViewModel.getCountries()
    }

    private fun onClick() {
        findViewById<TextView>(R.id.tv_register).setOnClickListener {
            startActivity(Intent(this, RegisterActivity::class.java))
        }

        findViewById<Button>(R.id.btn_login).setOnClickListener {
            // Validation stops at the first blank field, so only one error is shown per tap.
            if (validation()) {
                // Closed again by whichever login observer fires, success or error.
                showDialog()
                viewModel.login(
                    et_mobile_number.text.toString(), et_password.text.toString()
                )

            }
        }
        findViewById<Spinner>(R.id.sp_country_code).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    adapterView: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Positions line up with countryList because the adapter is built from that
                    // same list.
                    selectedCountry = countryList[position]
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                    selectedCountry = countryList[0]
                }
            }

        findViewById<TextView>(R.id.tv_skip).setOnClickListener {
            preference.isUserNeedToLogin(false)

            val intent = Intent(this, MainAppContentActivity::class.java)
            // Clears any activities above an existing main screen in the task, and finish removes
            // this screen so Back does not return to login.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
        }
        findViewById<TextView>(R.id.tv_forget_password).setOnClickListener {
            val intent = Intent(this, ForgotPasswordActivity::class.java)
            startActivity(intent)
        }
    }

    private fun validation(): Boolean {
        // isBlank also rejects whitespace-only input, so "   " fails the same way as an empty
        // field.
        if (et_mobile_number.text.toString().isBlank()) {
            et_mobile_number.requestFocus()
            et_mobile_number.error = getString(R.string.required_failed)
            return false
        }


        if (et_password.text.toString().isBlank()) {
            et_password.requestFocus()
            et_password.error = getString(R.string.required_failed)
            return false

        }

        return true


    }


    private fun observeData() {
        viewModel.mutableLiveData.observe(this, object : Observer<UserModel> {
            // The emitted user is not inspected, so any emission leads to the main screen.
            override fun onChanged(t: UserModel?) {
                hideDialog()

                val intent = Intent(this@LoginActivity, MainAppContentActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                finish()
            }
        })
        viewModel.onErrorThrowableMutableLiveData.observe(this,
            object : Observer<ErrorUtil> {
                override fun onChanged(t: ErrorUtil?) {
                    hideDialog()
                    // Assumes a non-null ErrorUtil is posted; the handler decides how the error is
                    // shown.
                    t!!.errorHandler(this@LoginActivity)
                }
            })

        countriesViewModel.onErrorThrowableMutableLiveData.observe(this, object : Observer<ErrorUtil> {
            override fun onChanged(t: ErrorUtil?) {
                hideDialog()

                t!!.errorHandler(this@LoginActivity)
            }
        })

        countriesViewModel.countriesMutableLiveData.observe(this, object : Observer<List<CountryModel>> {
            override fun onChanged(t: List<CountryModel>?) {
                hideDialog()
                // Each emission replaces the list and rebuilds the spinner adapter from it.
                countryList=t !!
                findViewById<Spinner>(R.id.sp_country_code).adapter =
                    CountryCodeAdapter(this@LoginActivity, countryList)
                Log.d(TAG, "spinnerIcon: ${countryList[0].image}")

            }
        })
    }


}
