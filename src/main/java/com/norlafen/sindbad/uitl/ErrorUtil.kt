package com.norlafen.sindbad.uitl

import android.app.AlertDialog
import com.norlafen.sindbad.R
import com.norlafen.sindbad.base.BaseActivity

/**
 * An error to show. Code 4 is the auth error RequestHandler gives every 4xx reply: its dialog sends
 * the user to login.
 */
class ErrorUtil(val title: String, val errorMessage: String?, val code: Int = 0) {

    /**
     * A failed request or database call: no title, the failure's own message.
     */
    constructor(t: Throwable) : this("", t.localizedMessage ?: t.toString())

    fun errorHandler(activity: BaseActivity) {
        if (code == 4) {
            val dialog = activity.createMessage(title, errorMessage ?: "")
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.ok)) { d, _ ->
                d.dismiss()
                activity.logout()
            }
            dialog.show()
        } else {
            activity.showErrorMessage(title, errorMessage ?: "")
        }
    }
}
