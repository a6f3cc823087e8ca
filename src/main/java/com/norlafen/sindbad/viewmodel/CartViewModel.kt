/*
 * Drives the cart screen against the shop API: reading the cart, changing a line's quantity,
 * removing a line, validating a coupon and checking out. Each method builds one Retrofit call from
 * ApiClient with the token and language currently in AppPreference and enqueues it. Any HTTP
 * response goes to RequestHandler with the matching success LiveData and the shared error
 * LiveData. Nothing here cancels or orders calls, so several may be in flight at once and their
 * results arrive in network order.
 */
package com.norlafen.sindbad.viewmodel

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.gson.JsonObject
import com.norlafen.sindbad.data.ApiClient
import com.norlafen.sindbad.data.AppPreference
import com.norlafen.sindbad.model.CartModel
import com.norlafen.sindbad.model.CheckOutModel
import com.norlafen.sindbad.model.CouponModel
import com.norlafen.sindbad.model.MainResponseBody
import com.norlafen.sindbad.model.body_model.CheckOutBody
import com.norlafen.sindbad.uitl.ErrorUtil
import com.norlafen.sindbad.uitl.RequestHandler

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * getCart and updateCartItem share mutableLiveData, and each other action has its own success
 * LiveData. All actions share one error LiveData, so an error cannot be tied to the call that
 * caused it.
 */
class CartViewModel : ViewModel() {

    val mutableLiveData = MutableLiveData<CartModel>()
    val onErrorThrowableMutableLiveData = MutableLiveData<ErrorUtil>()
    val removeFromCartLiveData = MutableLiveData<JsonObject>()
    val checkOutLiveData = MutableLiveData<CheckOutModel>()
    val checkCouponLiveData = MutableLiveData<CouponModel>()


    /**
     * Initialised eagerly, so a null from getInstance throws when the ViewModel is created.
     */
    private val preference: AppPreference = AppPreference.getInstance()!!


    fun getCart() {
        val call = ApiClient.getInstance().getCart(preference.userToken, preference.language)
        call.enqueue(object : Callback<MainResponseBody<CartModel>> {
            override fun onResponse(call: Call<MainResponseBody<CartModel>>, response: Response<MainResponseBody<CartModel>>) {
                RequestHandler(response, mutableLiveData, onErrorThrowableMutableLiveData)

            }

            override fun onFailure(call: Call<MainResponseBody<CartModel>>, t: Throwable) {
                Log.e("Constraints", "onFailure: ", t)
                // Only transport-level failures reach here; an HTTP response of any status goes
                // through onResponse instead.
                onErrorThrowableMutableLiveData.value = ErrorUtil(t)

            }
        })
    }

    /**
     * The reply is a full CartModel written to the same LiveData as getCart, so observers redraw
     * the whole cart rather than patching one line. quantity is passed to the API unchanged with
     * no range check here, so zero or negative values reach the server as given.
     */
    fun updateCartItem(cartItemId: Int, quantity: Double) {
        val call = ApiClient.getInstance().updateCartCount(preference.userToken, preference.language, cartItemId, quantity)
        call.enqueue(object : Callback<MainResponseBody<CartModel>> {
            override fun onResponse(call: Call<MainResponseBody<CartModel>>, response: Response<MainResponseBody<CartModel>>) {
                RequestHandler(response, mutableLiveData, onErrorThrowableMutableLiveData)

            }

            override fun onFailure(call: Call<MainResponseBody<CartModel>>, t: Throwable) {
                Log.e("Constraints", "onFailure: ", t)
                onErrorThrowableMutableLiveData.value = ErrorUtil(t)

            }
        })
    }

    /**
     * The coupon string is sent exactly as passed in, with no trimming or empty check. The
     * CouponModel result goes only to checkCouponLiveData and does not change the cart LiveData.
     */
    fun checkCoupon(coupon: String) {
        val call = ApiClient.getInstance().checkCoupon(preference.userToken, preference.language, coupon)
        call.enqueue(object : Callback<MainResponseBody<CouponModel>> {
            override fun onResponse(call: Call<MainResponseBody<CouponModel>>, response: Response<MainResponseBody<CouponModel>>) {
                RequestHandler(response, checkCouponLiveData, onErrorThrowableMutableLiveData)

            }

            override fun onFailure(call: Call<MainResponseBody<CouponModel>>, t: Throwable) {
                Log.e("Constraints", "onFailure: ", t)
                onErrorThrowableMutableLiveData.value = ErrorUtil(t)

            }
        })
    }


    /**
     * Removal does not update mutableLiveData; its JsonObject reply goes to
     * removeFromCartLiveData, so a caller that wants the new cart contents must call getCart after
     * observing it.
     */
    fun removeFromCart(itemId: Int) {
        val call = ApiClient.getInstance().removeItemFromCart(preference.userToken, preference.language, itemId)
        call.enqueue(object : Callback<MainResponseBody<JsonObject>> {
            override fun onResponse(call: Call<MainResponseBody<JsonObject>>, response: Response<MainResponseBody<JsonObject>>) {
                RequestHandler(response, removeFromCartLiveData, onErrorThrowableMutableLiveData)

            }

            override fun onFailure(call: Call<MainResponseBody<JsonObject>>, t: Throwable) {
                Log.e("Constraints", "onFailure: ", t)
                onErrorThrowableMutableLiveData.value = ErrorUtil(t)

            }
        })
    }

    fun checkOut(checkOut: CheckOutBody) {
        // Unlike the other calls, the body comes before the language here, following the parameter
        // order of ApiClient's checkOut.
        val call = ApiClient.getInstance().checkOut(preference.userToken, checkOut, preference.language)
        call.enqueue(object : Callback<MainResponseBody<CheckOutModel>> {
            override fun onResponse(call: Call<MainResponseBody<CheckOutModel>>, response: Response<MainResponseBody<CheckOutModel>>) {
                RequestHandler(response, checkOutLiveData, onErrorThrowableMutableLiveData)

            }

            override fun onFailure(call: Call<MainResponseBody<CheckOutModel>>, t: Throwable) {
                Log.e("Constraints", "onFailure: ", t)
                onErrorThrowableMutableLiveData.value = ErrorUtil(t)

            }
        })
    }


}
