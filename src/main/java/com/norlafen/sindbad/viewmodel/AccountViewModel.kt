/*
 * Loads and edits the signed-in user's profile. Both methods enqueue a Retrofit call built from
 * the token and language read from AppPreference at call time. Both send their UserModel response
 * through RequestHandler into the same mutableLiveData, so an observer gets a fresh profile after
 * either a load or an update. Transport failures from either call land in the single error
 * LiveData.
 */
package com.norlafen.sindbad.viewmodel

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.norlafen.sindbad.data.ApiClient
import com.norlafen.sindbad.data.AppPreference
import com.norlafen.sindbad.model.MainResponseBody
import com.norlafen.sindbad.model.UserModel
import com.norlafen.sindbad.model.body_model.UpdateProfileBody
import com.norlafen.sindbad.uitl.ErrorUtil
import com.norlafen.sindbad.uitl.RequestHandler

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AccountViewModel : ViewModel() {

    val mutableLiveData = MutableLiveData<UserModel>()
    val onErrorThrowableMutableLiveData = MutableLiveData<ErrorUtil>()


    private val preference: AppPreference

    init {
        // Throws a NullPointerException when the ViewModel is created if getInstance returns null.
        preference = AppPreference.getInstance()!!

    }


    fun getUserProfile() {
        val call = ApiClient.getInstance().getUserProfile(preference.userToken,preference.language)
        call.enqueue(object : Callback<MainResponseBody<UserModel>> {
            override fun onResponse(call: Call<MainResponseBody<UserModel>>, response: Response<MainResponseBody<UserModel>>) {
                RequestHandler(response, mutableLiveData, onErrorThrowableMutableLiveData)

            }

            override fun onFailure(call: Call<MainResponseBody<UserModel>>, t: Throwable) {
                Log.e("Constraints", "onFailure: ", t)
                // setValue must run on the main thread, so this relies on Retrofit delivering the
                // failure callback there.
                onErrorThrowableMutableLiveData.setValue(ErrorUtil(t))

            }


        })
    }


    /**
     * If this and getUserProfile are both in flight, whichever response arrives last sets the
     * value.
     */
    fun updateProfile(updateProfileBody: UpdateProfileBody) {
        // The profile fields travel in updateProfileBody, while token and language are read fresh
        // on each call, so a changed login or language takes effect from the next call.
        val call = ApiClient.getInstance().updateProfile(preference.userToken, preference.language, updateProfileBody)
        call.enqueue(object : Callback<MainResponseBody<UserModel>> {
            override fun onResponse(call: Call<MainResponseBody<UserModel>>, response: Response<MainResponseBody<UserModel>>) {
                RequestHandler(response, mutableLiveData, onErrorThrowableMutableLiveData)
            }

            override fun onFailure(call: Call<MainResponseBody<UserModel>>, t: Throwable) {
                Log.e("Constraints", "onFailure: ", t)
                onErrorThrowableMutableLiveData.setValue(ErrorUtil(t))

            }


        })
    }


}
