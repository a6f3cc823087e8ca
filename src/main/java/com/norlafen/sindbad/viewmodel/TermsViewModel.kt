/*
 * Fetches the terms content for the stored user token and language. The single TermsModel reply
 * goes to RequestHandler along with the result and error LiveData.
 */
package com.norlafen.sindbad.viewmodel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norlafen.sindbad.data.ApiClient
import com.norlafen.sindbad.data.AppPreference
import com.norlafen.sindbad.model.MainResponseBody
import com.norlafen.sindbad.model.TermsModel
import com.norlafen.sindbad.uitl.ErrorUtil
import com.norlafen.sindbad.uitl.RequestHandler
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TermsViewModel : ViewModel() {

    /**
     * Resolved once at construction; the !! throws if AppPreference has no instance yet.
     */
    private val preference: AppPreference = AppPreference.getInstance()!!
    val mutableLiveData = MutableLiveData<TermsModel>()

    val onErrorThrowableMutableLiveData = MutableLiveData<ErrorUtil>()

    /**
     * Nothing caches the result, so every call makes a fresh request. A network failure is wrapped
     * in ErrorUtil and set on onErrorThrowableMutableLiveData rather than thrown to the caller.
     */
    fun getTerms() {
        val call = ApiClient.getInstance().getTerms(preference.userToken, preference.language)
        call.enqueue(object : Callback<MainResponseBody<TermsModel>> {
            override fun onResponse(
                call: Call<MainResponseBody<TermsModel>>,
                response: Response<MainResponseBody<TermsModel>>
            ) {
                RequestHandler(response, mutableLiveData, onErrorThrowableMutableLiveData)
            }

            override fun onFailure(call: Call<MainResponseBody<TermsModel>>, t: Throwable) {
                Log.e("Constraints", "onFailure: ", t)
                onErrorThrowableMutableLiveData.value = ErrorUtil(t)
            }
        })
    }

}
