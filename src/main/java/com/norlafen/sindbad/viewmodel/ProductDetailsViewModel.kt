/*
 * Loads one product by id and adds products to the cart through ApiClient, both sending the stored
 * user token and language. The two requests publish to separate success LiveData fields but share
 * onErrorThrowableMutableLiveData, so an observer of errors cannot tell which call failed.
 * Responses go to RequestHandler, and transport failures become an ErrorUtil directly.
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

class ProductDetailsViewModel : ViewModel() {
    /**
     * Holds the last product loaded by getProductWithId.
     */
    val mutableLiveData = MutableLiveData<ProductModel>()
    val addToCartMutableLiveData = MutableLiveData<AddToCartResponce>()
    val onErrorThrowableMutableLiveData = MutableLiveData<ErrorUtil>()
    private val preference = AppPreference.getInstance()!!

    /**
     * Calls in quick succession are not cancelled, so the last response to arrive wins, not the
     * last request.
     */
    fun getProductWithId(productId: Int) {
        ApiClient.getInstance().getProductWithId(preference.userToken, preference.language, productId)
            .enqueue(object : Callback<MainResponseBody<ProductModel>> {
                override fun onResponse(
                    call: Call<MainResponseBody<ProductModel>>,
                    response: Response<MainResponseBody<ProductModel>>
                ) {
                    RequestHandler(response, mutableLiveData, onErrorThrowableMutableLiveData)
                }

                override fun onFailure(call: Call<MainResponseBody<ProductModel>>, t: Throwable) {
                    Log.e("Constraints", "onFailure: ", t)
                    // Logged under the tag Constraints, as in the other product and order view
                    // models.
                    onErrorThrowableMutableLiveData.value = ErrorUtil(t)
                }

            })
    }

    /**
     * This has the same request and body as ProductsViewModel.addToCart, so changes to
     * AddToCartBody must be made in both places.
     */
    fun addToCart(
        productId: Int,
        quantity: Double,
        priceType: Int,
        supDetailsList: List<Int>
    ) {
        // The four arguments are packed in order into AddToCartBody; quantity is a Double, so
        // fractional amounts pass through unchanged.
        ApiClient.getInstance().addToCart(
            preference.userToken,
            preference.language,
            AddToCartBody(productId, quantity, priceType, supDetailsList)
        ).enqueue(object : Callback<MainResponseBody<AddToCartResponce>> {
            override fun onResponse(
                call: Call<MainResponseBody<AddToCartResponce>>,
                response: Response<MainResponseBody<AddToCartResponce>>
            ) {
                // Success goes to addToCartMutableLiveData, kept apart from the product so a cart
                // reply does not replace the loaded product.
                RequestHandler(response, addToCartMutableLiveData, onErrorThrowableMutableLiveData)
            }

            override fun onFailure(call: Call<MainResponseBody<AddToCartResponce>>, t: Throwable) {
                Log.e("Constraints", "onFailure: ", t)
                onErrorThrowableMutableLiveData.value = ErrorUtil(t)
            }

        })
    }
}
