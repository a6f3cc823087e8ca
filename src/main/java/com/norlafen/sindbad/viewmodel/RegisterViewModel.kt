/*
 * Signs up a new user and, when the reply succeeds, stores the returned user as the logged-in
 * user. register() sends the RegisterBody with only the stored language and no token.
 * RequestHandler passes the response to the two LiveData, which the class exposes through getter
 * methods rather than public properties.
 */
package com.norlafen.sindbad.viewmodel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norlafen.sindbad.data.ApiClient
import com.norlafen.sindbad.data.AppPreference
import com.norlafen.sindbad.model.MainResponseBody
import com.norlafen.sindbad.model.UserModel
import com.norlafen.sindbad.model.body_model.RegisterBody
import com.norlafen.sindbad.uitl.ErrorUtil
import com.norlafen.sindbad.uitl.RequestHandler
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegisterViewModel : ViewModel() {
    private val preference: AppPreference = AppPreference.getInstance()!!

    private val mutableLiveData = MutableLiveData<UserModel>()
    private val onErrorThrowableMutableLiveData = MutableLiveData<ErrorUtil>()
    /**
     * Returns the mutable instance itself, so callers can both observe it and set values on it.
     */
    fun getMutableLiveData(): MutableLiveData<UserModel> {
        return mutableLiveData
    }

    fun getOnErrorThrowableMutableLiveData(): MutableLiveData<ErrorUtil> {
        return onErrorThrowableMutableLiveData
    }

    fun register(userInfo: RegisterBody) {


        val call = ApiClient.getInstance().register(preference.language, userInfo)
        call.enqueue(object : Callback<MainResponseBody<UserModel>> {
            override fun onResponse(
                call: Call<MainResponseBody<UserModel>>,
                response: Response<MainResponseBody<UserModel>>,
            ) {
                RequestHandler(response, mutableLiveData, onErrorThrowableMutableLiveData)
                // a successful registration logs the user in
                if (response.body() != null && response.body()!!.isStatus) {
                    // The data!! assumes a successful body always carries a user. A status-true
                    // reply with null data throws here, after RequestHandler has already run.
                    preference.saveUser(response.body()!!.data!!)
                    preference.isUserNeedToLogin(false)
                }
            }

            override fun onFailure(call: Call<MainResponseBody<UserModel>>, t: Throwable) {
                Log.e("Constraints", "onFailure: ", t)
                onErrorThrowableMutableLiveData.setValue(ErrorUtil(t))
            }
        })
    }
}
