/*
 * Turns one Retrofit response into an update of either the result LiveData or the onError
 * LiveData, chosen by the HTTP status series. All the work happens in the constructor: init looks
 * up MainAppContentActivity and then runs handleRequest. On success, handleRequest also refreshes
 * the toolbar's cart badge.
 */
package com.norlafen.sindbad.uitl

import android.content.Context
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.norlafen.sindbad.R
import com.norlafen.sindbad.model.MainResponseBody
import com.norlafen.sindbad.view.App
import com.norlafen.sindbad.view.activity.MainAppContentActivity

import retrofit2.Response

/*this class responsible of handling the http callBack response .
    MutableLiveData<ErrorUtil> onError : attach it to have ErrorUtil model when an error occur in the callback
    MutableLiveData<T> result : attach it to have the data of the MainResponseBody when the response is successful
 */
class RequestHandler<T>(
    private val response: Response<out MainResponseBody<T>?>,
    private val result: MutableLiveData<T>,
    private val onError: MutableLiveData<ErrorUtil>
) {

    private val context: Context = App.context
    private var activity: MainAppContentActivity? = null

    /**
     * The activity lookup must come before handleRequest, which reads activity. If getInstance
     * throws, activity stays null and only the badge update is skipped.
     */
    init {
        try {
            activity = MainAppContentActivity.getInstance()
        } catch (e: Exception) {
            Log.e(
                "TAG",
                "error on load main activity: ",
                e
            )
        }
        handleRequest()
    }

    private fun handleRequest() {
        // Integer division keeps the first digit: 200 gives 2, 404 gives 4 and 503 gives 5. A 3xx
        // code matches no branch, so neither LiveData is set.
        val series: Int = response.code() / 100
        when(series){
            2->{
                val mainResponseBody: MainResponseBody<T> = response.body()!!
                // A 2xx body with isStatus false goes to onError with the body's message and
                // errors.
                if (mainResponseBody.isStatus) {
                    // setValue must run on the main thread, so the handler has to be constructed
                    // there.
                    result.setValue(mainResponseBody.data)
                    if (activity!=null){
                        activity!!.toolbar.setCartBadgeCount(mainResponseBody.cartItemsCount)
                    }
                }else{
                    onError.value = ErrorUtil(mainResponseBody.message!!,
                        listToString(
                            mainResponseBody.errors
                        )!!)
                }
            }
            4->
            {
                onError.value = ErrorUtil(context.getString(R.string.auth_error_title),
                    context.getString(R.string.auth_error_msg), 4)
            }
            5->{
                onError.setValue(ErrorUtil(context.getString(R.string.server_error_title),
                    context.getString(R.string.server_error_msg)))
            }
        }

    }


}
