/*
 * Requests a password reset for an email, sending only the stored language and the email, and
 * posts either the response body or an error text to the two LiveData fields.
 */
package com.norlafen.sindbad.viewmodel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norlafen.sindbad.data.ApiClient
import com.norlafen.sindbad.data.AppPreference
import com.norlafen.sindbad.model.MainResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ForgotPasswordViewModel : ViewModel() {

    val mutableLiveData = MutableLiveData<Any>()
    val onErrorThrowableMutableLiveData = MutableLiveData<String>()

    private val preference: AppPreference = AppPreference.getInstance()!!
    fun forgotPassword(email: String){
        ApiClient.getInstance().forgotPassword(preference.language, email)
            .enqueue(object : Callback<MainResponseBody<Any>?>{
                override fun onResponse(
                    call: Call<MainResponseBody<Any>?>,
                    response: Response<MainResponseBody<Any>?>
                ) {
                    Log.d("Nadim", "onResponse: ${response.body()}")
                    // Success needs both a non-null body and a true status, and the whole body is
                    // posted, not its data field.
                    if ((response.body() != null) && response.body()!!.isStatus){
                        mutableLiveData.postValue(response.body())
                    }else{
                        // For a body whose status is false, this posts the text form of its errors
                        // field, so the message shown comes from the server.
                        onErrorThrowableMutableLiveData.postValue(response.body()?.errors.toString())
                    }
                }

                override fun onFailure(call: Call<MainResponseBody<Any>?>, t: Throwable) {
                    // Any transport or parsing failure is reported with this one fixed message,
                    // whatever the cause.
                    onErrorThrowableMutableLiveData.postValue("Email not Exist")
                    Log.d("Constraints", "onFailure: ",t)
                }

            })
    }


}
