// Stand-in for the Google Maps SDK (com.google.android.gms.maps, which needs the Google Play
// services app): a map without tiles. SupportMapFragment's view is a plain coloured FrameLayout;
// its single GoogleMap keeps the camera position, the markers and the UI settings. moveCamera and
// animateCamera move the camera at once, then call the move-started and idle listeners.
package com.google.android.gms.maps

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

fun interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}

open class SupportMapFragment : Fragment() {
    private val map = GoogleMap()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { setBackgroundColor(0xFFE5E3DF.toInt()) }

    /** Calls back with this fragment's map, posted to the main thread. */
    fun getMapAsync(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post { callback.onMapReady(map) }
    }
}

class UiSettings internal constructor() {
    var isZoomControlsEnabled = false
    var isMapToolbarEnabled = true
}

class CameraUpdate internal constructor(internal val target: LatLng, internal val zoom: Float)

object CameraUpdateFactory {
    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate(latLng, zoom)
}

class GoogleMap internal constructor() {
    private val markerList = ArrayList<Marker>()
    private var idleListener: OnCameraIdleListener? = null
    private var moveStartedListener: OnCameraMoveStartedListener? = null

    val uiSettings = UiSettings()
    var isMyLocationEnabled = false
    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 0f)
        private set

    /** The markers now on the map, oldest first. */
    val markers: List<Marker>
        get() = markerList.toList()

    fun setOnCameraIdleListener(listener: OnCameraIdleListener?) { idleListener = listener }

    fun setOnCameraMoveStartedListener(listener: OnCameraMoveStartedListener?) { moveStartedListener = listener }

    fun moveCamera(update: CameraUpdate) = move(update)

    fun animateCamera(update: CameraUpdate) = move(update)

    private fun move(update: CameraUpdate) {
        moveStartedListener?.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION)
        cameraPosition = CameraPosition(update.target, update.zoom)
        idleListener?.onCameraIdle()
    }

    fun addMarker(options: MarkerOptions): Marker {
        val marker = Marker(options.position ?: throw IllegalArgumentException("MarkerOptions has no position"), options.title)
        markerList.add(marker)
        return marker
    }

    /** Removes all markers. */
    fun clear() = markerList.clear()

    fun interface OnCameraIdleListener {
        fun onCameraIdle()
    }

    fun interface OnCameraMoveStartedListener {
        fun onCameraMoveStarted(reason: Int)

        companion object {
            const val REASON_GESTURE = 1
            const val REASON_API_ANIMATION = 2
            const val REASON_DEVELOPER_ANIMATION = 3
        }
    }
}
