package com.norlafen.sindbad.uitl

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper

/**
 * Gets the device location from Android's LocationManager: the newest last known fix, else the
 * next fix of an enabled provider. The callers check the location permissions first.
 */
class LocationUtil {

    interface LocationResult {
        fun gotLocation(location: Location?)
    }

    @SuppressLint("MissingPermission")
    fun getLocation(context: Context, result: LocationResult) {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val providers = manager.getProviders(true)
        val last = providers.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        if (last != null) {
            result.gotLocation(last)
            return
        }
        val provider = providers.firstOrNull() ?: return
        manager.requestLocationUpdates(provider, 0L, 0f, object : LocationListener {
            override fun onLocationChanged(location: Location) {
                manager.removeUpdates(this)
                result.gotLocation(location)
            }
        }, Looper.getMainLooper())
    }
}
