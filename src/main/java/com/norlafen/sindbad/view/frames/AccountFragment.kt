/*
 * Shows and edits the user's profile: countries load first, the country-code and country spinners
 * move together, and the chosen country's cities load next. The profile itself is fetched only
 * after a city list exists. A picked or removed picture becomes a Base64 PNG string in image,
 * which goes with the form fields into the update request once the form is valid. A progress
 * dialog on the host activity is shown before each request or picker launch, and each observer and
 * result branch hides it again. onCreateView must run first to set activity; onActivityCreated
 * then builds the view models, wires the listeners and registers the observers, in that order.
 */
package com.norlafen.sindbad.view.frames

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.jaiselrahman.filepicker.activity.FilePickerActivity
import com.jaiselrahman.filepicker.config.Configurations
import com.jaiselrahman.filepicker.model.MediaFile
import com.norlafen.sindbad.R
import com.norlafen.sindbad.model.CityModel
import com.norlafen.sindbad.model.CountryModel
import com.norlafen.sindbad.model.body_model.UpdateProfileBody
import com.norlafen.sindbad.view.activity.MainAppContentActivity
import com.norlafen.sindbad.view.adapter.CountryCodeAdapter
import com.norlafen.sindbad.viewmodel.AccountViewModel
import com.norlafen.sindbad.viewmodel.CountriesViewModel

import kotlinx.android.synthetic.main.fragment_account.*

import java.io.ByteArrayOutputStream

class AccountFragment : Fragment() {
    /**
     * Stays null until a picture is picked or removed, so an update that follows no picture change
     * sends null.
     */
    private var image: String? = null
    private lateinit var activity: MainAppContentActivity
    private lateinit var viewModel: AccountViewModel
    private lateinit var countriesViewModel: CountriesViewModel
    /**
     * Set only by the countries observer; the spinner listeners index it by position.
     */
    private lateinit var countryList: List<CountryModel>
    /**
     * Set only by the cities observer; btn_edit reads it only after validation has confirmed a
     * city position of 0 or more.
     */
    private lateinit var citiesList: List<CityModel>
    private val FILE_REQUEST_CODE = 188
    /**
     * Ensures getUserProfile is called at most once per fragment instance, however many city lists
     * arrive.
     */
    private var profileRequested = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The host comes from the static accessor, not requireActivity(), and every listener,
        // observer and onResume depends on this assignment.
        activity = MainAppContentActivity.getInstance()

        return inflater.inflate(R.layout.fragment_account, container, false)
    }

    override fun onResume() {
        super.onResume()
        activity.toolbar.showBackArrow(true)
        // The toolbar title is only set on API 23 and later; older devices keep whatever title was
        // already there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.toolbar.showToolbarName(getString(R.string.my_profile))
        }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view models are scoped to this fragment, so both are created before initVariables
        // and observeData use them.
        viewModel = ViewModelProvider(this).get(AccountViewModel::class.java)
        // The countries request is sent before the observers exist; LiveData hands its latest
        // value to an observer added later, so the result still reaches the spinners.
        initVariables()
        onClick()
        observeData()
    }

    private fun initVariables() {
        countriesViewModel = ViewModelProvider(this).get(CountriesViewModel::class.java)
        countriesViewModel.getCountries()
    }

    private fun onClick() {
        btn_add_image.setOnClickListener {
            openChooseImage()
        }

        btn_remove_image.setOnClickListener {
            Glide.with(this).load(R.drawable.default_user).into(img_user_image)

            // Removing encodes the bundled default drawable, so the update carries that picture
            // rather than null.
            image =
                convertBitmapToBase64(
                    BitmapFactory.decodeResource(
                        resources,
                        R.drawable.default_user
                    )
                )
            btn_remove_image.visibility = View.GONE
            btn_add_image.visibility = View.VISIBLE
        }

        btn_edit.setOnClickListener {
            if (validation()) {
                activity.showDialog()
                // The city id is looked up in citiesList at the spinner's position, so the spinner
                // and the list must come from the same cities answer.
                viewModel.updateProfile(
                    UpdateProfileBody(
                        et_mobile_number.text.toString(),
                        citiesList[sp_city.selectedItemPosition].id,
                        et_street.text.toString(),
                        et_email.text.toString(),
                        et_name.text.toString(),
                        image

                    )
                )
            }
        }



        // Choosing a code selects the same position in sp_country, whose listener then loads that
        // country's cities.
        sp_country_code.onItemSelectedListener= object : AdapterView.OnItemSelectedListener{
            override fun onNothingSelected(parent: AdapterView<*>?) {}
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                sp_country.setSelection(position)
            }
        }
        sp_country.onItemSelectedListener= object : AdapterView.OnItemSelectedListener{
            override fun onNothingSelected(parent: AdapterView<*>?) {}
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Cities arrive, and the first time only, the profile is requested (see the cities
                // observer), so a country change keeps the user's edits.
                countriesViewModel.getCities(countryList[position].id)
                activity.showDialog()
            }
        }

    }

    /**
     * The picker allows one image, with camera capture, and reports back to onActivityResult under
     * FILE_REQUEST_CODE.
     */
    private fun openChooseImage() {
        val intent = Intent(requireContext(), FilePickerActivity::class.java)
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
        // The dialog is hidden in every branch of onActivityResult, including a cancelled pick.
        activity.showDialog()
        startActivityForResult(intent, FILE_REQUEST_CODE)
    }

    /**
     * Fields are checked in order, and the first failing one gets focus and an error before false
     * is returned; the name isn't checked.
     */
    private fun validation(): Boolean {
        if (et_mobile_number.text.toString().isBlank()) {
            et_mobile_number.requestFocus()
            et_mobile_number.error = getString(R.string.required_failed)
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
            activity.showToast(getString(R.string.required_failed), sp_city)
            return false
        }

        if (et_street.text.toString().isBlank()) {
            et_street.requestFocus()
            et_street.error = getString(R.string.required_failed)
            return false
        }

        return true
    }

    private fun observeData() {
        // A failed countries or cities request hides the dialog and hands the throwable to its own
        // errorHandler.
        countriesViewModel.onErrorThrowableMutableLiveData.observe(viewLifecycleOwner, Observer {
            activity.hideDialog()
            it!!.errorHandler(activity)
        })
        countriesViewModel.countriesMutableLiveData.observe(viewLifecycleOwner, Observer {
            activity.hideDialog()
            countryList=it
            // Both adapters are built from the same countryList, so a position names the same
            // country in each spinner, and that lets the listeners mirror each other.
            sp_country_code.adapter=CountryCodeAdapter(requireContext(),countryList)
            sp_country.adapter=ArrayAdapter(requireContext(),android.R.layout.simple_list_item_1,countryList.map{it.name})
        })

        countriesViewModel.citiesLiveData.observe(viewLifecycleOwner, Observer{
            activity.hideDialog()
            citiesList=it
            sp_city.adapter=ArrayAdapter(requireContext(),android.R.layout.simple_list_item_1,citiesList.map{it.name})
            // The profile is fetched once, after a city list exists, so the city spinner already has
            // an adapter when the fields are filled. The cities can arrive more than once, and a
            // second profile answer would undo the user's edits.
            if (!profileRequested && viewModel.mutableLiveData.value == null) {
                profileRequested = true
                viewModel.getUserProfile()
            }
        })

        viewModel.onErrorThrowableMutableLiveData.observe(viewLifecycleOwner, Observer {
            activity.hideDialog()
            it.errorHandler(activity)
        })
        // Fills the text fields and the picture from the profile; image isn't set here, so an
        // unchanged picture still goes out as null.
        viewModel
            .mutableLiveData
            .observe(viewLifecycleOwner, Observer {
                activity.hideDialog()

                et_email.setText(it!!.email)
                et_mobile_number.setText(it.mobile)
                et_street.setText(it.street)
                et_name.setText(it.name)
                Glide.with(this).load(it.image).into(img_user_image)
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        activity.loge("get data")
        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    FILE_REQUEST_CODE -> {
                        // Cleared first, so if decoding fails the update carries null instead of
                        // an earlier pick.
                        image = null
                        val list: ArrayList<MediaFile> =
                            data!!.getParcelableArrayListExtra("MEDIA_FILES")!!
                        // Single-choice mode with a maximum of one means the first entry is the
                        // only selection.
                        val file = list[0]

                        // A file that doesn't decode as an image is passed over.
                        val bitmap=BitmapFactory.decodeFile(file.path) ?: return activity.hideDialog()

                        image=convertBitmapToBase64(bitmap)

                        // Glide shows the decoded bitmap directly; the Base64 string is only for
                        // the request.
                        Glide.with(this).load(bitmap).into(img_user_image)
                        btn_remove_image.visibility = View.VISIBLE
                        activity.hideDialog()
                    }
                    else -> {
                        activity.hideDialog()
                    }

                }
            }
            else -> {
                activity.hideDialog()
            }

        }

    }

    /**
     * Compresses to PNG, a lossless format whose quality argument of 100 is ignored, then
     * Base64-encodes the bytes; DEFAULT adds line breaks to the output.
     */
    private fun convertBitmapToBase64(image: Bitmap): String {
        val baos = ByteArrayOutputStream()
        image.compress(Bitmap.CompressFormat.PNG, 100, baos)
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
    }

}
