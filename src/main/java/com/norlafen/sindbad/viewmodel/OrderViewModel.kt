/*
 * Fetches the user's orders through ApiClient, keyed by the stored user token and language, and
 * exposes the list or an error as LiveData.
 */
package com.norlafen.sindbad.viewmodel

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.norlafen.sindbad.data.ApiClient
import com.norlafen.sindbad.data.AppPreference
import com.norlafen.sindbad.model.MainResponseBody
import com.norlafen.sindbad.model.OrderModel
import com.norlafen.sindbad.uitl.ErrorUtil
import com.norlafen.sindbad.uitl.RequestHandler

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OrderViewModel : ViewModel() {
    val mutableLiveData = MutableLiveData<List<OrderModel>>()
    val onErrorThrowableMutableLiveData = MutableLiveData<ErrorUtil>()
    /**
     * The double bang throws when the ViewModel is created if no AppPreference instance exists.
     */
    private val preference = AppPreference.getInstance()!!

    fun getUserOrders() {
        ApiClient.getInstance().getUserOrders(preference.userToken, preference.language).enqueue(object : Callback<MainResponseBody<List<OrderModel>>> {
            override fun onResponse(call: Call<MainResponseBody<List<OrderModel>>>, response: Response<MainResponseBody<List<OrderModel>>>) {
                // A response, successful or not, is passed with both LiveData fields to
                // RequestHandler.
                RequestHandler(response, mutableLiveData, onErrorThrowableMutableLiveData)
            }

            override fun onFailure(call: Call<MainResponseBody<List<OrderModel>>>, t: Throwable) {
                Log.e("Constraints", "onFailure: ", t)
                // Only transport failures land here, such as no network or a body that cannot be
                // parsed.
                onErrorThrowableMutableLiveData.value = ErrorUtil(t)
            }

        })
    }
}
