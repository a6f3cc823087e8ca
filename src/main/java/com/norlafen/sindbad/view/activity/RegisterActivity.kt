/*
 * Runs the sign-up screen. It loads the countries on start and fills the country-code and country
 * spinners from that one list. Choosing a country loads its cities. The user may pick one profile
 * image, which is kept as Base64 PNG text. Register checks the fields in screen order, then sends
 * them, the chosen city's id and the image to the register view model. A progress dialog is shown
 * before each load or picker launch, and the matching observer or result hides it. On success the
 * main screen replaces the whole task.
 */
package com.norlafen.sindbad.view.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.jaiselrahman.filepicker.activity.FilePickerActivity
import com.jaiselrahman.filepicker.config.Configurations
import com.jaiselrahman.filepicker.model.MediaFile
import com.norlafen.sindbad.R
import com.norlafen.sindbad.base.BaseActivity
import com.norlafen.sindbad.model.CityModel
import com.norlafen.sindbad.model.CountryModel
import com.norlafen.sindbad.model.body_model.RegisterBody
import com.norlafen.sindbad.view.adapter.CountryAdapter
import com.norlafen.sindbad.view.adapter.CountryCodeAdapter
import com.norlafen.sindbad.viewmodel.CountriesViewModel
import com.norlafen.sindbad.viewmodel.RegisterViewModel

import kotlinx.android.synthetic.main.activity_register.*

import java.io.ByteArrayOutputStream

class RegisterActivity : BaseActivity() {

    /**
     * Tags the picker launch so that onActivityResult acts only on that result.
     */
    private val FILE_REQUEST_CODE = 188

    private lateinit var countriesViewModel: CountriesViewModel
    private lateinit var registerViewModel: RegisterViewModel

    private var countryCodeAdapter: CountryCodeAdapter? = null
    private var countryAdapter: CountryAdapter? = null

    /**
     * Both spinner adapters are built from this list in its order, so a position in either spinner
     * is also an index into it. Only the countries observer sets it.
     */
    private lateinit var countryList: List<CountryModel>
    /**
     * This is replaced each time a country's cities arrive, and sp_city's positions index into it.
     */
    private lateinit var citiesList: List<CityModel>

    /**
     * Holds the Base64 of the picked image. It stays empty when no image was picked or decoding
     * failed, and it goes into the register body as is.
     */
    private var image = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)

        // The view models are created first because the listeners and observers set up next use
        // them.
        initVariables()
        onClick()
        observeData()
    }

    private fun initVariables() {
        countriesViewModel = ViewModelProvider(this).get(CountriesViewModel::class.java)
        registerViewModel = ViewModelProvider(this).get(RegisterViewModel::class.java)

        // Starts the country load. The result reaches the countries observer that observeData
        // registers.
        countriesViewModel.getCountries()
    }

    private fun onClick() {
        tv_login.setOnClickListener {
            finish()
        }

        btn_add_image.setOnClickListener {
            openChooseImage()
        }

        btn_register.setOnClickListener {
            // citiesList is read only after validation has found a selected city, so the cities
            // have loaded by then.
            if (validation()) {
                showDialog()
                registerViewModel.register(
                    RegisterBody(
                        et_mobile_number.text.toString(),
                        citiesList[sp_city.selectedItemPosition].id,
                        et_password.text.toString(),
                        et_password.text.toString(),
                        et_street.text.toString(),
                        et_email.text.toString(),
                        et_name.text.toString(),
                        image
                    )
                )
            }
        }

        // Keeps the country spinner on the same row as the chosen dial code. Both are built from
        // countryList in the same order, so position 3 in one is the same country as position 3 in
        // the other.
        sp_country_code.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                sp_country.setSelection(position)
            }

        }

        // Every country choice fetches that country's cities, including the first one the spinner
        // reports once its adapter is set. The dialog stays up until the cities observer or the
        // error observer hides it.
        sp_country.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                val countryModel = countryList[position]
                countriesViewModel.getCities(countryModel.id)
                showDialog()
            }

        }
    }

    private fun openChooseImage() {
        val intent = Intent(this, FilePickerActivity::class.java)
        intent.putExtra(
            "CONFIGS", Configurations.Builder()
                .setCheckPermission(true)
                .setShowImages(true)
                .setShowAudios(false)
                .enableImageCapture(true)
                .setMaxSelection(1)
                .setSkipZeroSizeFiles(true)
                .setSingleChoiceMode(true)
                .build()
        )

        // onActivityResult hides this dialog again, whatever the result.
        showDialog()
        startActivityForResult(intent, FILE_REQUEST_CODE)
    }

    /**
     * Checks run in on-screen order and stop at the first blank field or unchosen city, which gets
     * focus and the error; whitespace-only text counts as blank.
     */
    private fun validation(): Boolean {
        if (et_mobile_number.text.toString().isBlank()) {
            et_mobile_number.requestFocus()
            et_mobile_number.error = getString(R.string.required_failed)
            return false
        }
        if (et_name.text.toString().isBlank()) {
            et_name.requestFocus()
            et_name.error = getString(R.string.required_failed)
            return false
        }
        if (et_email.text.toString().isBlank()) {
            et_email.requestFocus()
            et_email.error = getString(R.string.required_failed)
            return false
        }
        // No city is chosen before the cities load, or when the country has none.
        if (sp_city.selectedItemPosition < 0) {
            sp_city.requestFocus()
            showToast(getString(R.string.required_failed), sp_city)
            return false
        }
        if (et_street.text.toString().isBlank()) {
            et_street.requestFocus()
            et_street.error = getString(R.string.required_failed)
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
        countriesViewModel.onErrorThrowableMutableLiveData.observe(this, Observer {
            hideDialog()
            it!!.errorHandler(this)
        })

        // Both spinners get new adapters over the same list, so their positions line up.
        countriesViewModel.countriesMutableLiveData.observe(this, Observer {
            hideDialog()
            countryList = it!!
            sp_country_code.adapter = CountryCodeAdapter(this, countryList)
            sp_country.adapter = ArrayAdapter<String>(
                this,
                android.R.layout.simple_list_item_1,
                countryList.map { it.name })
        })

        countriesViewModel.citiesLiveData.observe(this, Observer {
            hideDialog()
            citiesList = it!!
            // The new adapter drops the previous country's cities from the city spinner.
            sp_city.adapter = ArrayAdapter<String>(
                this,
                android.R.layout.simple_list_item_1,
                citiesList.map { it.name })
        })

        // Any value counts as success. The flags clear the back stack so Back can't return to
        // sign-up, and finish closes this screen as well.
        registerViewModel.getMutableLiveData().observe(this, Observer {
            hideDialog()
            startActivity(Intent(this, MainAppContentActivity::class.java).apply {
                addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                )
            })
            finish()
        })

        registerViewModel.getOnErrorThrowableMutableLiveData().observe(this, Observer {
            hideDialog()
            it.errorHandler(this)
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        loge("get data")
        // A cancelled pick or another request code only closes the dialog that openChooseImage
        // opened.
        if (resultCode == Activity.RESULT_OK && requestCode == FILE_REQUEST_CODE) {
            // Cleared first so that a failed decode leaves no earlier image to send.
            image = ""
            val files =
                data!!.getParcelableArrayListExtra<MediaFile>("MEDIA_FILES")!!
            // The picker allows only one selection, so only the first file is read. A file that
            // doesn't decode as an image is passed over.
            val bitmap = BitmapFactory.decodeFile(files[0].path) ?: return hideDialog()
            image = convertBitmapToBase64(bitmap)
            Glide.with(this).load(bitmap).into(img_user_image)
            // After a successful pick the button is hidden, and the bitmap shows in the image
            // view.
            btn_add_image.visibility = View.GONE
            hideDialog()
        } else {
            hideDialog()
        }
    }

    private fun convertBitmapToBase64(image: Bitmap): String {
        val stream = ByteArrayOutputStream()
        // PNG is lossless, so the quality value of 100 does not change the output. The whole
        // bitmap is written to the buffer before encoding, and Base64.DEFAULT breaks the text into
        // lines.
        image.compress(Bitmap.CompressFormat.PNG, 100, stream)
        return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT)
    }
}
