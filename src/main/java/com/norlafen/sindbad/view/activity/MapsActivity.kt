/*
 * Lets the user pick a point on a Google map and hands its latitude and longitude back to the
 * calling activity as a result. onCreate either loads the map at once or first asks for location
 * permissions, and the permission callback loads the map either way. onMapReady then starts from
 * the device location through LocationUtil, or from a fixed point if permissions are missing.
 * gotLocation, cameraOrLocationChanges and the camera-idle listener all write the shared
 * selectedLocation, and the last write wins. The confirm button sends that value back and closes
 * the screen.
 */
package com.norlafen.sindbad.view.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.norlafen.sindbad.R
import com.norlafen.sindbad.uitl.LocationUtil

class MapsActivity : FragmentActivity(), OnMapReadyCallback, LocationUtil.LocationResult {

    private lateinit var mapFragment: SupportMapFragment
    /**
     * Stays null until onMapReady runs, so each later use with !! depends on the map already being
     * ready.
     */
    private var mMap: GoogleMap? = null
    private lateinit var locationUtil: LocationUtil

    var btnConfirm: Button? = null

    /**
     * The click handler checks isInitialized, because no value exists until a location, the
     * fallback point or a camera idle has set it.
     */
    private lateinit var selectedLocation: LatLng


    var UPDATE_INTERVAL = 1 * 1000
    var DISPLACEMENT = 5

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_maps)
        bind()
        init()
        onClicks()
    }

    private fun bind() {
        locationUtil = LocationUtil()
        mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        // Before API 23 (M), permissions are granted at install time, so there is nothing to
        // request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkPermissions()) {
                mapFragment.getMapAsync(this)
            } else {
                // Request code 20 is not read back; onRequestPermissionsResult loads the map for
                // any result.
                ActivityCompat.requestPermissions(
                    this, arrayOf(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ), 20
                )
            }
        } else {
            mapFragment.getMapAsync(this)
        }
    }


    private fun init() {
        btnConfirm = findViewById(R.id.btnNext)
    }


    private fun onClicks() {
        btnConfirm!!.setOnClickListener { view: View? ->
            // Nothing is chosen until the map, the camera or the location has set a selection.
            if (!::selectedLocation.isInitialized) return@setOnClickListener
            val intent = Intent()
            // Both values are Doubles under the keys "lat" and "lng", which the caller must read
            // with the same keys.
            intent.putExtra("lat", selectedLocation.latitude)
            intent.putExtra("lng", selectedLocation.longitude)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        val uiSettings = googleMap.uiSettings
        uiSettings.isZoomControlsEnabled = true
        // LocationUtil reports back through gotLocation, since this activity is passed as its
        // LocationResult.
        if (checkPermissions()) {
            locationUtil.getLocation(this, this)
            mMap!!.isMyLocationEnabled = true
        } else {
            cameraOrLocationChanges(LatLng(26.8206, 30.8025))
        }
        mMap!!.setOnCameraMoveStartedListener { i: Int -> }
        // Idle fires after each user pan or zoom and after each animateCamera finishes, so the
        // selection follows the map centre.
        mMap!!.setOnCameraIdleListener(GoogleMap.OnCameraIdleListener {
            if (mMap!!.cameraPosition != null) selectedLocation = LatLng(
                mMap!!.cameraPosition.target.latitude,
                mMap!!.cameraPosition.target.longitude
            )
        })
    }

    /**
     * Zoom 12.0f. The animation runs asynchronously, but the target is stored at once, so a
     * confirm tap during the animation still returns the target.
     */
    private fun cameraOrLocationChanges(latLng: LatLng) {
        mMap!!.animateCamera(
            CameraUpdateFactory.newLatLngZoom(
                latLng,
                12.0f
            )
        )
        selectedLocation = latLng
    }


    /**
     * Returns true only when both coarse and fine location are granted. If only one is granted,
     * this counts as no permission.
     */
    private fun checkPermissions(): Boolean {
        val permissionState1 = ActivityCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
        val permissionState2 = ActivityCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
        return permissionState1 == PackageManager.PERMISSION_GRANTED &&
                permissionState2 == PackageManager.PERMISSION_GRANTED
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // The map is loaded whether or not the permissions were granted
        if (checkPermissions())
            mapFragment.getMapAsync(this)
        else
            mapFragment.getMapAsync(this)
    }

    override fun gotLocation(location: Location?) {
        selectedLocation = LatLng(
            location!!.latitude,
            location.longitude
        )
        // Moves the camera to the device location, and it becomes the selection until the next
        // camera idle.
        cameraOrLocationChanges(selectedLocation)
    }

}
