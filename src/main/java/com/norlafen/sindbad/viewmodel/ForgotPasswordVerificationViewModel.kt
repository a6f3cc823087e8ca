/*
 * Sends the forgot-password verification code with the stored language and reports the outcome
 * through two LiveData fields; no user token is sent.
 */
package com.norlafen.sindbad.viewmodel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norlafen.sindbad.data.ApiClient
import com.norlafen.sindbad.data.AppPreference
import com.norlafen.sindbad.model.MainResponseBody
import com.norlafen.sindbad.model.VerificationModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ForgotPasswordVerificationViewModel : ViewModel() {

    /**
     * Receives the whole MainResponseBody, not just its data, when the server reports a true
     * status.
     */
    val mutableLiveData = MutableLiveData<Any>()
    val onErrorThrowableMutableLiveData = MutableLiveData<String>()

    private val preference: AppPreference = AppPreference.getInstance()!!
    fun forgotPasswordVerification(verificationModel: VerificationModel) {
        ApiClient.getInstance().forgotPasswordVerification(preference.language, verificationModel)
            .enqueue(object : Callback<MainResponseBody<Any>?> {
                override fun onResponse(
                    call: Call<MainResponseBody<Any>?>,
                    response: Response<MainResponseBody<Any>?>) {
                    Log.d("Nadim", "onResponse: ${response.body()}")
                    // A null body, which Retrofit gives for non-2xx responses, and a body whose
                    // status is false both end up in the else branch, so either case posts the
                    // same fixed message.
                    if ((response.body() != null) && response.body()!!.isStatus) {
                        mutableLiveData.postValue(response.body())
                    } else {
                        onErrorThrowableMutableLiveData.postValue("Wrong Code")
                    }
                }

                override fun onFailure(call: Call<MainResponseBody<Any>?>, t: Throwable) {
                    // Network and parsing failures also post this same message, so observers
                    // cannot tell a wrong code from a lost connection.
                    onErrorThrowableMutableLiveData.postValue("Wrong Code")
                    Log.d("Constraints", "onFailure: ", t)
                }

            })
    }


}
