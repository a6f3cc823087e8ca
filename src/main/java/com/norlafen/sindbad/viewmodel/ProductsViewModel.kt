/*
 * Loads vendor categories and product lists through ApiClient and adds items to the cart, each
 * request carrying the stored user token and language. Every call is enqueued on its own and, on a
 * response, is handed to RequestHandler; on a transport failure it becomes an ErrorUtil. Each
 * request has its own success LiveData, but all three share onErrorThrowableMutableLiveData, so an
 * error is not tied to the call that raised it.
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
import com.norlafen.sindbad.model.VendorCategoryModel
import com.norlafen.sindbad.model.body_model.AddToCartBody
import com.norlafen.sindbad.uitl.ErrorUtil
import com.norlafen.sindbad.uitl.RequestHandler

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProductsViewModel : ViewModel() {
    private val preference = AppPreference.getInstance()!!
    /**
     * Fed only by getProductByVendorId.
     */
    val mutableLiveData = MutableLiveData<List<ProductModel>>()
    /**
     * A LiveData, not a list, fed only by getCategoryByVendorId.
     */
    val categoriesMutableList = MutableLiveData<List<VendorCategoryModel>>()
    val onErrorThrowableMutableLiveData = MutableLiveData<ErrorUtil>()
    /**
     * Fed only by addToCart, so cart replies stay apart from the product list.
     */
    val addToCartMutableLiveData = MutableLiveData<AddToCartResponce>()

    /**
     * Results arrive on categoriesMutableList; repeated calls are not cancelled, so whichever
     * response lands last is what observers see.
     */
    fun getCategoryByVendorId(vendorId: Int) {
        ApiClient.getInstance().getVendorCategory(preference.userToken, preference.language, vendorId)
            .enqueue(object : Callback<MainResponseBody<List<VendorCategoryModel>>> {
                override fun onResponse(call: Call<MainResponseBody<List<VendorCategoryModel>>>, response: Response<MainResponseBody<List<VendorCategoryModel>>>) {
                    RequestHandler(response, categoriesMutableList, onErrorThrowableMutableLiveData)
                }

                override fun onFailure(call: Call<MainResponseBody<List<VendorCategoryModel>>>, t: Throwable) {
                    Log.e("Constraints", "onFailure: ", t)
                    // A failure here looks the same to observers as a product or cart failure.
                    onErrorThrowableMutableLiveData.value = ErrorUtil(t)
                }

            })
    }

    /**
     * The categoryId argument is sent as the only id for getProductByVendorId; no vendor id is
     * involved here.
     */
    fun getProductByVendorId(categoryId: Int) {
        ApiClient.getInstance().getProductByVendorId(preference.userToken, preference.language, categoryId)
            .enqueue(object : Callback<MainResponseBody<List<ProductModel>>> {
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
     * This mirrors ProductDetailsViewModel.addToCart, so keep both bodies and error handling in
     * step.
     */
    fun addToCart(
        productId: Int,
        quantity: Double,
        priceType: Int,
        supDetailsList: List<Int>
    ) {
        ApiClient.getInstance().addToCart(
            preference.userToken,
            preference.language,
            AddToCartBody(productId, quantity, priceType, supDetailsList)
        ).enqueue(object : Callback<MainResponseBody<AddToCartResponce>> {
            override fun onResponse(
                call: Call<MainResponseBody<AddToCartResponce>>,
                response: Response<MainResponseBody<AddToCartResponce>>
            ) {
                // Passed, together with addToCartMutableLiveData and the shared error LiveData, to
                // RequestHandler.
                RequestHandler(response, addToCartMutableLiveData, onErrorThrowableMutableLiveData)
            }

            override fun onFailure(call: Call<MainResponseBody<AddToCartResponce>>, t: Throwable) {
                Log.e("Constraints", "onFailure: ", t)
                // Transport failures such as a lost connection land here, after being logged under
                // the tag Constraints.
                onErrorThrowableMutableLiveData.value = ErrorUtil(t)
            }

        })
    }
}
