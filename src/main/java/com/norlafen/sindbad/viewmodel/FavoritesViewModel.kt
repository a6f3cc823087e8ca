/*
 * Runs the favorites screen's network calls: adding or removing a favorite, loading the favorites
 * list, and adding a product to the cart. Each method enqueues an ApiClient request with the
 * stored user token and language. Its Retrofit callback then reports back through LiveData fields
 * that the UI observes. All three calls share onErrorThrowableMutableLiveData, so one error
 * observer sees failures from any of them.
 */
package com.norlafen.sindbad.viewmodel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.JsonObject
import com.norlafen.sindbad.data.ApiClient
import com.norlafen.sindbad.data.AppPreference
import com.norlafen.sindbad.model.AddToCartResponce
import com.norlafen.sindbad.model.FavModel
import com.norlafen.sindbad.model.MainResponseBody
import com.norlafen.sindbad.model.ProductModel
import com.norlafen.sindbad.model.body_model.AddToCartBody
import com.norlafen.sindbad.uitl.ErrorUtil
import com.norlafen.sindbad.uitl.RequestHandler
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FavoritesViewModel : ViewModel() {
    /**
     * Receives a FavModel holding the list position and the product after a successful favorite
     * change, so the UI can update that one row without reloading the list.
     */
    val mutableLiveData = MutableLiveData<FavModel>()
    val onErrorThrowableMutableLiveData = MutableLiveData<ErrorUtil>()
    val favMutableList = MutableLiveData<List<ProductModel>>()
    val addToCartMutableLiveData = MutableLiveData<AddToCartResponce>()

    /**
     * Fetched once when the ViewModel is created; the !! throws there if getInstance returns null.
     */
    private val preference: AppPreference = AppPreference.getInstance()!!

    fun addOrDeleteFav(item: ProductModel, position: Int) {
        val jsonObject = JsonObject()
        // The body is a bare JSON object with only product_id, so the request carries no add or
        // remove flag of its own.
        jsonObject.addProperty("product_id", item.id)
        ApiClient.getInstance().addOrDeleteFav(
            preference.userToken,
            preference.language,
            jsonObject
        ).enqueue(object : Callback<MainResponseBody<List<JSONObject>>> {
            override fun onResponse(call: Call<MainResponseBody<List<JSONObject>>>, response: Response<MainResponseBody<List<JSONObject>>>) {
                // Integer division keeps only the status class: 201 / 100 = 2 counts as success,
                // while 404 / 100 = 4 or 500 / 100 = 5 takes the error path.
                if (response.code() / 100 != 2){
                    // A fresh MutableLiveData that nothing observes is passed as the data target,
                    // so this branch reports only through the shared error LiveData.
                    RequestHandler(response, MutableLiveData(), onErrorThrowableMutableLiveData)
                }
                else {
                    mutableLiveData.postValue(FavModel(position, item
                    ))
                }
            }

            override fun onFailure(call: Call<MainResponseBody<List<JSONObject>>>, t: Throwable) {
                Log.e("Constraints", "onFailure: ", t)
                onErrorThrowableMutableLiveData.value = ErrorUtil(t)
            }

        })
    }

    fun getFav() {
        ApiClient.getInstance().getFav(
            preference.userToken,
            preference.language
        ).enqueue(object : Callback<MainResponseBody<List<ProductModel>>> {
            override fun onResponse(call: Call<MainResponseBody<List<ProductModel>>>, response: Response<MainResponseBody<List<ProductModel>>>) {
                // Success and error responses both go through RequestHandler, paired with
                // favMutableList and the shared error LiveData.
                RequestHandler(response, favMutableList, onErrorThrowableMutableLiveData)
            }

            override fun onFailure(call: Call<MainResponseBody<List<ProductModel>>>, t: Throwable) {
                Log.e("Constraints", "onFailure: ", t)
                onErrorThrowableMutableLiveData.value = ErrorUtil(t)
            }

        })
    }

    fun addToCart(productId: Int, quantity: Double, priceType: Int,
                  supDetailsList: List<Int>){
        ApiClient.getInstance().addToCart(
            preference.userToken,
            preference.language,
            AddToCartBody(productId, quantity, priceType, supDetailsList)
        ).enqueue(object : Callback<MainResponseBody<AddToCartResponce>?> {
            override fun onResponse(
                call: Call<MainResponseBody<AddToCartResponce>?>,
                response: Response<MainResponseBody<AddToCartResponce>?>
            ) {
                RequestHandler(response, addToCartMutableLiveData, onErrorThrowableMutableLiveData)
            }

            override fun onFailure(call: Call<MainResponseBody<AddToCartResponce>?>, t: Throwable) {
                Log.e("Constraints", "onFailure: ", t)
                onErrorThrowableMutableLiveData.value = ErrorUtil(t)
            }
        })
    }

}
