/*
 * Supplies the country and city lists used to choose a location. getCountries loads all countries,
 * and getCities then loads the cities of one country by its id. Neither request sends the user
 * token, only the language, so neither depends on the stored login. Each list has its own
 * LiveData, and both share one error LiveData.
 */
package com.norlafen.sindbad.viewmodel

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.norlafen.sindbad.data.ApiClient
import com.norlafen.sindbad.data.AppPreference
import com.norlafen.sindbad.model.CityModel
import com.norlafen.sindbad.model.CountryModel
import com.norlafen.sindbad.model.MainResponseBody
import com.norlafen.sindbad.uitl.ErrorUtil
import com.norlafen.sindbad.uitl.RequestHandler

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CountriesViewModel : ViewModel() {

    val countriesMutableLiveData = MutableLiveData<List<CountryModel>>()
    val citiesLiveData = MutableLiveData<List<CityModel>>()
    val onErrorThrowableMutableLiveData = MutableLiveData<ErrorUtil>()

    /**
     * A null from getInstance throws here when the ViewModel is built.
     */
    private val preference: AppPreference = AppPreference.getInstance()!!


    fun getCountries() {
        val call = ApiClient.getInstance().getCountries(preference.language)
        call.enqueue(object : Callback<MainResponseBody<List<CountryModel>>> {
            override fun onResponse(call: Call<MainResponseBody<List<CountryModel>>>, response: Response<MainResponseBody<List<CountryModel>>>) {
                RequestHandler(response, countriesMutableLiveData, onErrorThrowableMutableLiveData)

            }

            override fun onFailure(call: Call<MainResponseBody<List<CountryModel>>>, t: Throwable) {
                Log.e("Constraints", "onFailure: ", t)
                onErrorThrowableMutableLiveData.value = ErrorUtil(t)

            }


        })
    }


    fun getCities(countryId: Int) {
        // Each response replaces citiesLiveData. If the country changes quickly, the response for
        // an older countryId can arrive after the newer one and overwrite it, because nothing here
        // cancels earlier calls.
        val call = ApiClient.getInstance().getCities(preference.language, countryId)
        call.enqueue(object : Callback<MainResponseBody<List<CityModel>>> {
            override fun onResponse(call: Call<MainResponseBody<List<CityModel>>>, response: Response<MainResponseBody<List<CityModel>>>) {
                RequestHandler(response, citiesLiveData, onErrorThrowableMutableLiveData)

            }

            override fun onFailure(call: Call<MainResponseBody<List<CityModel>>>, t: Throwable) {
                Log.e("Constraints", "onFailure: ", t)
                // Failures of both lists share this LiveData, so an observer cannot tell whether
                // the countries or the cities request failed.
                onErrorThrowableMutableLiveData.value = ErrorUtil(t)

            }


        })
    }
}
