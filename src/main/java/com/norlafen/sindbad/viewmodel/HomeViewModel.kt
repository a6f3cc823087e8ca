/*
 * Loads the three home-screen feeds: latest products, most ordered products and slider entries.
 * Each getter enqueues its own ApiClient request with the stored token and language. It then
 * routes the response through RequestHandler into its own data and error LiveData pair. Because of
 * this, the calls are independent and can run in any order. Failures are posted with postValue,
 * which LiveData accepts from any thread.
 */
package com.norlafen.sindbad.viewmodel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norlafen.sindbad.data.ApiClient
import com.norlafen.sindbad.data.AppPreference
import com.norlafen.sindbad.model.MainResponseBody
import com.norlafen.sindbad.model.CategoryModel
import com.norlafen.sindbad.model.SliderModel
import com.norlafen.sindbad.model.VendorsModel
import com.norlafen.sindbad.uitl.ErrorUtil
import com.norlafen.sindbad.uitl.RequestHandler
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomeViewModel : ViewModel() {

    /**
     * Holds the list of VendorsModel that getLatestProduct parses. Like the other fields here, it
     * is declared as var, so assigning a new MutableLiveData would leave observers attached to the
     * old object.
     */
    var latestProductLiveData = MutableLiveData<List<VendorsModel>>()
    var latestProductLiveError = MutableLiveData<ErrorUtil>()

    var mostOrderedProductLiveData = MutableLiveData<List<CategoryModel>>()
    var mostOrderedProductLiveError = MutableLiveData<ErrorUtil>()

    var sliderLiveData = MutableLiveData<List<SliderModel>>()
    var sliderLiveError = MutableLiveData<ErrorUtil>()

    /**
     * Public here, unlike in the other ViewModels, and fetched once at construction; the !! throws
     * if getInstance returns null.
     */
    val preference: AppPreference = AppPreference.getInstance()!!

    fun getLatestProduct() {
        ApiClient.getInstance().getLatestProduct(
            preference.userToken,
            preference.language
        ).enqueue(object : Callback<MainResponseBody<List<VendorsModel>>> {
            override fun onResponse(call: Call<MainResponseBody<List<VendorsModel>>>, response: Response<MainResponseBody<List<VendorsModel>>>) {
                RequestHandler(response, latestProductLiveData, latestProductLiveError)
            }

            override fun onFailure(call: Call<MainResponseBody<List<VendorsModel>>>, t: Throwable) {
                Log.e("TAG", "onFailure: ", t)
                // Only this feed's error LiveData is set, so a failed latest-products call leaves
                // the other two feeds and their observers untouched.
                latestProductLiveError.postValue(ErrorUtil(t))
            }


        })
    }

    fun getMostOrderedProducts() {
        ApiClient.getInstance().getMostOrderedProducts(
            preference.userToken, preference.language
        ).enqueue(object : Callback<MainResponseBody<List<CategoryModel>>> {
            override fun onResponse(call: Call<MainResponseBody<List<CategoryModel>>>, response: Response<MainResponseBody<List<CategoryModel>>>) {
                RequestHandler(response, mostOrderedProductLiveData, mostOrderedProductLiveError)
            }

            override fun onFailure(call: Call<MainResponseBody<List<CategoryModel>>>, t: Throwable) {
                Log.e("TAG", "onFailure: ", t)
                mostOrderedProductLiveError.postValue(ErrorUtil(t))
            }
        })
    }

    fun getSlider(){
        ApiClient.getInstance().getSlider(
            preference.userToken, preference.language
        ).enqueue(object : Callback<MainResponseBody<List<SliderModel>>> {
            override fun onResponse(call: Call<MainResponseBody<List<SliderModel>>>, response: Response<MainResponseBody<List<SliderModel>>>) {
                RequestHandler(response, sliderLiveData, sliderLiveError)
            }

            override fun onFailure(call: Call<MainResponseBody<List<SliderModel>>>, t: Throwable) {
                Log.e("TAG", "onFailure: ", t)
                sliderLiveError.postValue(ErrorUtil(t))
            }
        })
    }

}
