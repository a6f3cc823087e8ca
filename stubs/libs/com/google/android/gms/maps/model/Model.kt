// Stand-in for the Google Maps SDK's model classes (com.google.android.gms.maps.model, which needs
// the Google Play services app): plain values for positions, the camera and markers.
package com.google.android.gms.maps.model

data class LatLng(val latitude: Double, val longitude: Double)

data class CameraPosition(val target: LatLng, val zoom: Float)

class MarkerOptions {
    var position: LatLng? = null
        private set
    var title: String? = null
        private set

    fun position(latLng: LatLng) = apply { position = latLng }

    fun title(title: String?) = apply { this.title = title }
}

class Marker internal constructor(var position: LatLng, var title: String?) {
    override fun toString() = "Marker(position=$position, title=$title)"
}
