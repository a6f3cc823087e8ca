package com.norlafen.sindbad.uitl

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Geocoder
import android.location.Location
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.maps.model.LatLng
import com.norlafen.sindbad.R
import com.norlafen.sindbad.data.AppPreference
import com.norlafen.sindbad.view.activity.LoginActivity
import java.util.Locale

/**
 * The shop server's address, a setting: the system property "sindbad.base_url", by default this
 * machine. Retrofit needs it to end in "/".
 */
val BASE_URL: String = System.getProperty("sindbad.base_url", "http://localhost:8080/")

/**
 * FCM's send endpoint, a setting like BASE_URL: the system property "sindbad.fcm_url".
 */
val FCM_SEND_URL: String = System.getProperty("sindbad.fcm_url", "https://fcm.googleapis.com/fcm/send")

/**
 * The server's errors, one per line, for showing in a dialog. Null gives "".
 */
fun listToString(list: List<String>?): String? {
    return list?.joinToString("\n") ?: ""
}

/**
 * Shows the address of the point in the given language, or "lat,lng" when none is found.
 */
fun getAddressFromLocation(context: Context, language: String, lat: Double, lng: Double, textView: TextView) {
    val address = try {
        Geocoder(context, Locale(language)).getFromLocation(lat, lng, 1)?.firstOrNull()?.getAddressLine(0)
    } catch (e: Exception) {
        null
    }
    textView.text = address ?: "$lat,$lng"
}

/**
 * The distance between the two points in kilometres, e.g. "2.5 kilo".
 */
fun getDistanceBetweenLocation(from: LatLng, to: LatLng, context: Context): String {
    val result = FloatArray(1)
    Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, result)
    return String.format(Locale.US, "%.1f %s", result[0] / 1000, context.getString(R.string.kilo))
}

/**
 * Ends the session: the token is cleared, login is needed again, and login opens as a new task.
 */
fun Activity.logout() {
    val preference = AppPreference.getInstance(this)
    preference.userToken = ""
    preference.isUserNeedToLogin(true)
    startActivity(Intent(this, LoginActivity::class.java)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    finish()
}

/**
 * Opens the given screen as a new task and closes this one, e.g. after a language change.
 */
fun restartActivity(activity: AppCompatActivity, target: Class<*>) {
    activity.startActivity(Intent(activity, target)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    activity.finish()
}

fun Boolean.toInt(): Int = if (this) 1 else 0
