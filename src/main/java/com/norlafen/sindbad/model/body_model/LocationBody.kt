/*
 * Coordinate pair for JSON that converts to a Maps LatLng.
 */
package com.norlafen.sindbad.model.body_model

import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName

data class LocationBody(
		@SerializedName("lat")
		var lat: Double?=0.0,

		@SerializedName("lng")
		var lng: Double?=0.0
){
fun getLatLng() : LatLng? {
	// A null lat returns null; a null lng with a non-null lat throws from !!.
	return LatLng(lat?:return null, lng!!)
}
}
