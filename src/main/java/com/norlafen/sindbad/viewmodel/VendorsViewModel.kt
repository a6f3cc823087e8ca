/*
 * Loads two vendor lists for a category id: special vendors, and vendors filtered by category.
 * Each request sends the stored token and language and has its own result and error LiveData pair,
 * so a failure of one request never shows up on the other's error LiveData. Failures are posted
 * with postValue, which delivers the value on the main thread even when called from another
 * thread.
 */
package com.norlafen.sindbad.viewmodel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norlafen.sindbad.data.ApiClient
import com.norlafen.sindbad.data.AppPreference
import com.norlafen.sindbad.model.MainResponseBody
import com.norlafen.sindbad.model.VendorsModel
import com.norlafen.sindbad.uitl.ErrorUtil
import com.norlafen.sindbad.uitl.RequestHandler
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VendorsViewModel : ViewModel() {

    /**
     * Declared var, so assigning a new MutableLiveData leaves observers attached to the old
     * instance, and they get no further updates.
     */
    var specialVendorsLiveData = MutableLiveData<List<VendorsModel>>()

    var specialVendorsLiveError = MutableLiveData<ErrorUtil>()

    var vendorsWithCategoryIdLiveData = MutableLiveData<List<VendorsModel>>()

    var vendorsWithCategoryIdLiveError = MutableLiveData<ErrorUtil>()

    /**
     * Public, unlike the preference field in the other view models here, and resolved once at
     * construction; the !! throws if no AppPreference instance exists.
     */
    val preference: AppPreference = AppPreference.getInstance()!!

    fun getSpecialVendors(categoryId: Int) {
        ApiClient.getInstance().getSpecialVendors(preference.userToken, preference.language, categoryId)
            .enqueue(object : Callback<MainResponseBody<List<VendorsModel>>> {
                override fun onResponse(call: Call<MainResponseBody<List<VendorsModel>>>, response: Response<MainResponseBody<List<VendorsModel>>>) {
                    RequestHandler(response, specialVendorsLiveData, specialVendorsLiveError)
                }

                override fun onFailure(call: Call<MainResponseBody<List<VendorsModel>>>, t: Throwable) {
                    Log.e("TAG", "onFailure: ", t)
                    specialVendorsLiveError.postValue(ErrorUtil(t))
                }
            })
    }

    /**
     * Same flow as getSpecialVendors() but against a different endpoint. Both take the same
     * categoryId and can run at the same time, since they write to separate LiveData.
     */
    fun getVendorsWithCatId(categoryId: Int) {
        ApiClient.getInstance().getVendorsWithCatId(preference.userToken, preference.language, categoryId)
            .enqueue(object : Callback<MainResponseBody<List<VendorsModel>>> {
                override fun onResponse(call: Call<MainResponseBody<List<VendorsModel>>>, response: Response<MainResponseBody<List<VendorsModel>>>) {
                    RequestHandler(response, vendorsWithCategoryIdLiveData, vendorsWithCategoryIdLiveError)
                }

                override fun onFailure(call: Call<MainResponseBody<List<VendorsModel>>>, t: Throwable) {
                    Log.e("TAG", "onFailure: ", t)
                    vendorsWithCategoryIdLiveError.postValue(ErrorUtil(t))
                }
            })
    }

}
