/*
 * Posts a product rating to the server and hands the reply to observers through LiveData. rate()
 * builds a RateBody from its three arguments and sends it with the stored user token and language.
 * RequestHandler then routes the response into mutableLiveData or onErrorThrowableMutableLiveData.
 */
package com.norlafen.sindbad.viewmodel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norlafen.sindbad.data.ApiClient
import com.norlafen.sindbad.data.AppPreference
import com.norlafen.sindbad.model.MainResponseBody
import com.norlafen.sindbad.model.body_model.RateBody
import com.norlafen.sindbad.uitl.ErrorUtil
import com.norlafen.sindbad.uitl.RequestHandler
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Sends one rating per call. The result goes to mutableLiveData, and a request or network failure
 * goes to onErrorThrowableMutableLiveData.
 */
class RateViewModel : ViewModel() {

    /**
     * Read once when the ViewModel is created. The !! throws NullPointerException if getInstance()
     * returns null, so AppPreference must be ready before this ViewModel is built.
     */
    private val preference: AppPreference = AppPreference.getInstance()!!
    val mutableLiveData = MutableLiveData<List<JSONObject>>()
    val onErrorThrowableMutableLiveData = MutableLiveData<ErrorUtil>()


    /**
     * Each call starts a new asynchronous request. Two quick calls produce two separate replies,
     * which arrive in whatever order the server answers them.
     */
    fun rate(productId: Int, rating: Int, text: String) {
        val call =
            ApiClient.getInstance().rate(preference.userToken, preference.language, RateBody(productId, rating, text))
        call.enqueue(object : Callback<MainResponseBody<List<JSONObject>>> {
            override fun onResponse(call: Call<MainResponseBody<List<JSONObject>>>, response: Response<MainResponseBody<List<JSONObject>>>) {
                RequestHandler(response, mutableLiveData, onErrorThrowableMutableLiveData)
            }

            override fun onFailure(call: Call<MainResponseBody<List<JSONObject>>>, t: Throwable) {
                Log.e("Constraints", "onFailure: ", t)
                onErrorThrowableMutableLiveData.value = ErrorUtil(t)
            }
        })
    }

}
