/*
 * Runs product searches and adds products to the cart, each as one asynchronous request that
 * carries the stored user token and language. Search results go to mutableLiveData and cart
 * replies go to addToCartMutableLiveData. Each is passed to RequestHandler together with the
 * shared error LiveData. Network failures are wrapped in ErrorUtil and set on that same error
 * LiveData.
 */
package com.norlafen.sindbad.viewmodel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norlafen.sindbad.data.ApiClient
import com.norlafen.sindbad.data.AppPreference
import com.norlafen.sindbad.model.AddToCartResponce
import com.norlafen.sindbad.model.MainResponseBody
import com.norlafen.sindbad.model.ProductModel
import com.norlafen.sindbad.model.body_model.AddToCartBody
import com.norlafen.sindbad.uitl.ErrorUtil
import com.norlafen.sindbad.uitl.RequestHandler
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SearchViewModel : ViewModel() {

    private val preference: AppPreference = AppPreference.getInstance()!!
    val mutableLiveData = MutableLiveData<List<ProductModel>>()

    /**
     * search() and addToCart() share this error LiveData, so an observer cannot tell which request
     * failed.
     */
    val onErrorThrowableMutableLiveData = MutableLiveData<ErrorUtil>()

    /**
     * Holds the server's reply to addToCart(); search results never reach it.
     */
    val addToCartMutableLiveData = MutableLiveData<AddToCartResponce>()


    /**
     * The query string goes to the API as given, with no trimming or empty-string check here.
     */
    fun search(query: String) {
        val call = ApiClient.getInstance().search(preference.userToken, preference.language, query)
        call.enqueue(object : Callback<MainResponseBody<List<ProductModel>>> {
            override fun onResponse(call: Call<MainResponseBody<List<ProductModel>>>, response: Response<MainResponseBody<List<ProductModel>>>) {
                RequestHandler(response, mutableLiveData, onErrorThrowableMutableLiveData)
            }

            override fun onFailure(call: Call<MainResponseBody<List<ProductModel>>>, t: Throwable) {
                Log.e("Constraints", "onFailure: ", t)
                onErrorThrowableMutableLiveData.value = ErrorUtil(t)
            }
        })
    }


    /**
     * Packs the four arguments into an AddToCartBody in the same order. Because quantity is a
     * Double, fractional amounts such as 1.5 reach the body unchanged. supDetailsList is handed to
     * the body as given.
     */
    fun addToCart(productId: Int, quantity: Double, priceType: Int, supDetailsList: List<Int>) {
        val body = AddToCartBody(productId, quantity, priceType, supDetailsList)
        ApiClient.getInstance().addToCart(preference.userToken, preference.language, body)
            .enqueue(object : Callback<MainResponseBody<AddToCartResponce>> {
                override fun onResponse(call: Call<MainResponseBody<AddToCartResponce>>, response: Response<MainResponseBody<AddToCartResponce>>) {
                    RequestHandler(response, addToCartMutableLiveData, onErrorThrowableMutableLiveData)
                }

                override fun onFailure(call: Call<MainResponseBody<AddToCartResponce>>, t: Throwable) {
                    Log.e("Constraints", "onFailure: ", t)
                    onErrorThrowableMutableLiveData.value = ErrorUtil(t)
                }
            })
    }

}
