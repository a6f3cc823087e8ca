/*
 * Fetches about-page content for whatever screen observes this ViewModel. getAbout enqueues one
 * asynchronous Retrofit call built from the stored user token and language. Any HTTP response is
 * handed to RequestHandler together with both LiveData, while a transport failure is logged,
 * wrapped in ErrorUtil and set on the error LiveData.
 */
package com.norlafen.sindbad.viewmodel

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.norlafen.sindbad.data.ApiClient
import com.norlafen.sindbad.data.AppPreference
import com.norlafen.sindbad.model.AboutModel
import com.norlafen.sindbad.model.MainResponseBody
import com.norlafen.sindbad.uitl.ErrorUtil
import com.norlafen.sindbad.uitl.RequestHandler

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AboutViewModel : ViewModel() {

    val mutableLiveData = MutableLiveData<AboutModel>()
    val onErrorThrowableMutableLiveData = MutableLiveData<ErrorUtil>()


    private val preference: AppPreference

    init {
        // The !! makes construction throw a NullPointerException if getInstance returns null.
        preference = AppPreference.getInstance()!!

    }


    fun getAbout() {
        val call = ApiClient.getInstance().getAbout(preference.userToken,preference.language)
        call.enqueue(object : Callback<MainResponseBody<AboutModel>> {
            override fun onResponse(call: Call<MainResponseBody<AboutModel>>, response: Response<MainResponseBody<AboutModel>>) {
                RequestHandler(response, mutableLiveData, onErrorThrowableMutableLiveData)

            }

            override fun onFailure(call: Call<MainResponseBody<AboutModel>>, t: Throwable) {
                Log.e("Constraints", "onFailure: ", t)
                onErrorThrowableMutableLiveData.setValue(ErrorUtil(t))

            }


        })
    }


}
