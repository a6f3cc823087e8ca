/*
 * Covers the two map screens. TrackUserActivity reads a location from the Firebase database under
 * "<member>_<user>/location" and shows it as the only marker, with the camera on it. MapsActivity
 * lets the user pick a point and returns the camera centre as "lat" and "lng" extras. It starts
 * either at the device location or, when permission is denied, at a fixed point. map() waits for
 * the GoogleMap of the R.id.map fragment, and picked() taps next and reads the result.
 */
package com.norlafen.sindbad

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.norlafen.sindbad.model.body_model.LocationBody
import com.norlafen.sindbad.view.activity.MapsActivity
import com.norlafen.sindbad.view.activity.TrackUserActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class MapTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * getMapAsync delivers the map through a callback, so the map is captured in a local variable
     * and the helper waits until it is set.
     */
    private fun FragmentActivity.map(): GoogleMap {
        var map: GoogleMap? = null
        (supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
        waitFor("map") { map != null }
        return map!!
    }

    /** btnNext's result as lat,lng. */
    private fun MapsActivity.picked(): LatLng {
        // Tapping next must finish with RESULT_OK. A missing extra reads as 0.0, which would fail
        // the LatLng comparisons.
        findViewById<View>(R.id.btnNext).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(this).resultCode)
        return shadowOf(this).resultIntent.run { LatLng(getDoubleExtra("lat", 0.0), getDoubleExtra("lng", 0.0)) }
    }

    @Test
    fun trackingShowsTheMembersStoredLocationAsAMarker() {
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION)
        val (user, member) = Shop.newMobile() to Shop.newMobile()
        // The database key is the member number, an underscore, then the user number, matching the
        // path written below.
        val intent = Intent(app, TrackUserActivity::class.java).putExtra("USER_NUMBER", user).putExtra("DELIVERY_NUMBER", member)
        val track = Robolectric.buildActivity(TrackUserActivity::class.java, intent).setup().get()
        val snackbar = { track.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString() }
        // Before any location exists, the screen shows the journey-not-started snackbar and the
        // map has no markers.
        waitFor("not started") { snackbar() == track.getString(R.string.journi_dont_start) }
        val map = track.map()
        assertEquals(emptyList<Any>(), map.markers)

        // The location is written after the screen is open, so the marker only appears if the
        // screen reacts to changes in the database.
        Firebase.database.reference.child("${member}_$user/location").setValue(LocationBody(30.05, 31.23))
        waitFor("marker") { map.markers.size == 1 }
        assertEquals(LatLng(30.05, 31.23), map.markers[0].position)
        assertEquals(LatLng(30.05, 31.23), map.cameraPosition.target)
    }

    @Test
    fun mapPickerStartsAtTheDeviceOrTheFixedPointAndReturnsTheCameraCentre() {
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION)
        // A fake GPS fix at 30.0444, 31.2357 is where the picker's camera must start once
        // permission is granted.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER)
            .apply { latitude = 30.0444; longitude = 31.2357 })
        val maps = Robolectric.buildActivity(MapsActivity::class.java).setup().get()
        val map = maps.map()
        waitFor("device location") { map.cameraPosition.target == LatLng(30.0444, 31.2357) }
        // Moving the camera to 30.1, 31.3 changes the result, which shows the returned point is
        // the camera centre and not the device fix.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(30.1, 31.3), 15f))
        assertEquals(LatLng(30.1, 31.3), maps.picked())

        // The second picker starts with both location permissions denied.
        shadowOf(app).denyPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION)
        val denied = Robolectric.buildActivity(MapsActivity::class.java).setup().get()
        // Without permission, next does not finish the screen; the screen asks for permission
        // instead.
        denied.findViewById<View>(R.id.btnNext).performClick()
        assertFalse(denied.isFinishing)
        val asked = shadowOf(denied).lastRequestedPermission
        // Answers the screen's own request with two denials, one for each of the two location
        // permissions.
        denied.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(2) { PackageManager.PERMISSION_DENIED })
        val fallback = denied.map()
        // After the denial the camera falls back to 26.8206, 30.8025, and picking returns that
        // point.
        waitFor("fallback") { fallback.cameraPosition.target == LatLng(26.8206, 30.8025) }
        assertEquals(LatLng(26.8206, 30.8025), denied.picked())
    }
}
