/*
 * Gives every subclass activity shared helpers: stored preferences, a loading dialog with an
 * automatic timeout, alert dialogs, snackbars, the phone dialer, locale setup and upload of the
 * Firebase token. onCreate must run first, because it sets the lateinit preference and dialog
 * fields that most other methods read, and only then applies the stored language. Each call to
 * showErrorMessage or createMessage replaces the single private alertDialog field.
 */
package com.norlafen.sindbad.base

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.norlafen.sindbad.R
import com.norlafen.sindbad.data.AppPreference
import com.norlafen.sindbad.uitl.DialogUtil
import com.norlafen.sindbad.viewmodel.FCMViewModel
import com.yariksoffice.lingver.Lingver
import java.util.Locale

open class BaseActivity : AppCompatActivity() {

    lateinit var preference: AppPreference
    lateinit var dialog : DialogUtil
    private lateinit var alertDialog: AlertDialog
    val TAG = "app_debug"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        preference = AppPreference.getInstance(this)
        dialog = DialogUtil(this)
        updateLanguage()
        Log.e(TAG,"base Activity here")
    }


    open fun showErrorMessage(title: String, errorMsg: String) {
        alertDialog = AlertDialog.Builder(this).create()
        alertDialog.setTitle(title)
        alertDialog.setMessage(errorMsg)
        alertDialog.setButton(
            AlertDialog.BUTTON_POSITIVE,
            getString(R.string.ok)
        ) { dialog, which -> dialog.dismiss() }
        alertDialog.show()
    }

    /**
     * Builds the dialog but does not show it and adds no buttons, so the caller adds buttons and
     * calls show(); it still replaces the shared alertDialog field.
     */
    open fun createMessage(title: String, errorMsg: String) : AlertDialog {
        alertDialog = AlertDialog.Builder(this).create()
        alertDialog.setTitle(title)
        alertDialog.setMessage(errorMsg)
        return alertDialog
    }

    fun loge(msg: String) {
        Log.e(TAG, msg)
    }

    fun showToast(msg : String, view : View,duration: Int = Snackbar.LENGTH_SHORT){
        Snackbar.make(view, msg, duration).show()
    }

    /**
     * The default value is read at call time, so calling without an argument needs preference to
     * be set already; ACTION_DIAL only opens the dialer with the number filled in, e.g. "123"
     * becomes tel:123, and places no call.
     */
    fun openCallDialog(number: String = preference.getAdminNumber()){
        val intent = Intent(Intent.ACTION_DIAL).apply { data = Uri.parse("tel:${number}")}
        startActivity(intent)
    }


    fun updateLanguage(){
        Lingver.getInstance().setLocale(baseContext,getLocale(preference.language))
    }
    private fun getLocale(language: String): Locale {
        // Any value other than exactly "en", including an empty string, gives Arabic (Egypt).
        return if (language == "en") Locale("en", "US") else Locale("ar", "EG")
    }

    fun showDialog() {
        dialog.showDialog()
        // hide the loading dialog automatically after 61 seconds
        Handler().postDelayed({
            dialog.hideDialog()
        }, 61000)
    }

    fun hideDialog() {
        dialog.hideDialog()
    }

    fun updateFCMToken(){
        // Firebase fetches the instance ID asynchronously; when it completes, the token goes to
        // the FCMViewModel scoped to this activity through ViewModelProvider(this).
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener(
            OnCompleteListener<InstanceIdResult> {
                ViewModelProvider(this)
                    .get(FCMViewModel::class.java)
                    .updateFcmToken(it.result!!.token)
            }
        )
    }
}
