package com.norlafen.sindbad.uitl

import android.app.Activity
import android.app.Dialog
import android.view.Window
import android.widget.ProgressBar

/**
 * The loading dialog: a spinner the user can't dismiss, shown while a request runs.
 */
class DialogUtil(private val activity: Activity) {
    private var dialog: Dialog? = null

    fun showDialog() {
        if (activity.isFinishing) return
        val loading = dialog ?: Dialog(activity).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(ProgressBar(activity))
            setCancelable(false)
        }.also { dialog = it }
        if (!loading.isShowing) loading.show()
    }

    fun hideDialog() {
        dialog?.takeIf { it.isShowing }?.dismiss()
    }
}
