/*
 * Logs a user in with a name and password, sending only the stored language, and passes the
 * response to RequestHandler with the user and error LiveData. On a true status, it also stores
 * the returned user in AppPreference and clears the need-to-login flag there.
 */
package com.norlafen.sindbad.viewmodel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norlafen.sindbad.data.ApiClient
import com.norlafen.sindbad.data.AppPreference
import com.norlafen.sindbad.model.MainResponseBody
import com.norlafen.sindbad.model.UserModel
import com.norlafen.sindbad.model.body_model.LoginBody
import com.norlafen.sindbad.uitl.ErrorUtil
import com.norlafen.sindbad.uitl.RequestHandler
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginViewModel : ViewModel() {

    val mutableLiveData = MutableLiveData<UserModel>()
    val onErrorThrowableMutableLiveData = MutableLiveData<ErrorUtil>()

    private val preference: AppPreference = AppPreference.getInstance()!!
    fun login(
        userName: String,
        password: String
    ) {
        ApiClient.getInstance().login(
            preference.language,
            LoginBody(userName, password)
        ).enqueue(object : Callback<MainResponseBody<UserModel>?> {
            override fun onResponse(
                call: Call<MainResponseBody<UserModel>?>,
                response: Response<MainResponseBody<UserModel>?>
            ) {
                RequestHandler(response, mutableLiveData, onErrorThrowableMutableLiveData)
                // Error responses carry no body; only a successful login is stored
                if (response.body()?.isStatus == true) {
                    // A true status is taken to mean the data is present; the !! throws if the
                    // server sends a true status with no data.
                    preference.saveUser(response.body()!!.data!!)
                    // This is set only after the user is saved, so a crash in saveUser leaves the
                    // login flag unchanged.
                    preference.isUserNeedToLogin(false)
                }
            }

            override fun onFailure(call: Call<MainResponseBody<UserModel>?>, t: Throwable) {
                Log.e("Constraints", "onFailure: ", t)
                // A failed request leaves the stored user and the login flag untouched and only
                // reports the throwable to the error LiveData.
                onErrorThrowableMutableLiveData.value = ErrorUtil(t)
            }

        })
    }

}
