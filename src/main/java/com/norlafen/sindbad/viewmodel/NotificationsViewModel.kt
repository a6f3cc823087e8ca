/*
 * Loads the user's notifications from ApiClient with the stored token and language, and publishes
 * them, or an error, to the two LiveData fields.
 */
package com.norlafen.sindbad.viewmodel

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.norlafen.sindbad.data.ApiClient
import com.norlafen.sindbad.data.AppPreference
import com.norlafen.sindbad.model.MainResponseBody
import com.norlafen.sindbad.model.NotificationModel
import com.norlafen.sindbad.uitl.ErrorUtil
import com.norlafen.sindbad.uitl.RequestHandler

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotificationsViewModel : ViewModel() {

    /**
     * Throws at creation if AppPreference.getInstance returns null.
     */
    val preference = AppPreference.getInstance()!!
    var notificationLiveData: MutableLiveData<List<NotificationModel>> = MutableLiveData()
    var notificationLiveError: MutableLiveData<ErrorUtil> = MutableLiveData()

    fun getNotification() {
        ApiClient.getInstance().getNotification(preference.userToken, preference.language).enqueue(object : Callback<MainResponseBody<List<NotificationModel>>> {
            override fun onResponse(call: Call<MainResponseBody<List<NotificationModel>>>, response: Response<MainResponseBody<List<NotificationModel>>>) {
                // Response handling is left to RequestHandler, which is given both LiveData
                // fields.
                RequestHandler(response, notificationLiveData, notificationLiveError)
            }

            override fun onFailure(call: Call<MainResponseBody<List<NotificationModel>>>, t: Throwable) {
                Log.e("TAG", "onFailure: ", t)
                // postValue can be called from any thread, whereas the value setter used in the
                // other view models needs the main thread.
                notificationLiveError.postValue(ErrorUtil(t))
            }
        })
    }
}
