/*
 * Registers the device's messaging token with the backend for the stored user. updateFcmToken
 * enqueues one call carrying the user token, the language and the given FCM token. The HTTP
 * response is passed to RequestHandler with the JSONObject and error LiveData, while transport
 * failures are logged and wrapped in ErrorUtil.
 */
package com.norlafen.sindbad.viewmodel

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.norlafen.sindbad.data.ApiClient
import com.norlafen.sindbad.data.AppPreference
import com.norlafen.sindbad.model.MainResponseBody
import com.norlafen.sindbad.uitl.ErrorUtil
import com.norlafen.sindbad.uitl.RequestHandler

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FCMViewModel : ViewModel() {

    val mutableLiveData = MutableLiveData<JSONObject>()
    val onErrorThrowableMutableLiveData = MutableLiveData<ErrorUtil>()


    private val preference: AppPreference

    init {
        // Throws at construction if the preference singleton returns null.
        preference = AppPreference.getInstance()!!

    }


    fun updateFcmToken(fcmToken: String) {
        // No empty or duplicate check is made on fcmToken, so every call sends a request.
        val call = ApiClient.getInstance().updateFcmToken(preference.userToken, preference.language, fcmToken)
        call.enqueue(object : Callback<MainResponseBody<JSONObject>> {
            override fun onResponse(call: Call<MainResponseBody<JSONObject>>, response: Response<MainResponseBody<JSONObject>>) {
                RequestHandler(response, mutableLiveData, onErrorThrowableMutableLiveData)

            }

            override fun onFailure(call: Call<MainResponseBody<JSONObject>>, t: Throwable) {
                Log.e("Constraints", "onFailure: ", t)
                onErrorThrowableMutableLiveData.setValue(ErrorUtil(t))

            }


        })
    }


}
