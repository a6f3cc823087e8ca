/*
 * Shows a map that follows one delivery's location live from the Firebase Realtime Database.
 * onCreate reads two required intent extras and the database root. bind then asks for location
 * permissions on Android M and later, or loads the map straight away on older versions. Once
 * onMapReady hands over the map, startTracking listens under a key built from both numbers. Each
 * update either moves a single marker and the camera to the reported position, or shows a short
 * snackbar when no position is stored.
 */
package com.norlafen.sindbad.view.activity

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.norlafen.sindbad.R
import com.norlafen.sindbad.model.body_model.LocationBody

class TrackUserActivity : FragmentActivity(), OnMapReadyCallback {

    private lateinit var database: DatabaseReference
    /**
     * Both numbers come from intent extras, and together they form the database key
     * "<delivery>_<user>".
     */
    private lateinit var deliveryNumber: String
    private lateinit var userNumber: String
    private var mMap: GoogleMap? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_track_user)
        // A missing DELIVERY_NUMBER or USER_NUMBER extra makes the !! throw, so callers must
        // supply both.
        deliveryNumber = intent.getStringExtra("DELIVERY_NUMBER")!!
        userNumber = intent.getStringExtra("USER_NUMBER")!!
        database = Firebase.database.reference
        bind()
        init()
    }


    private fun init() {

    }

    /**
     * Kept as a field so onRequestPermissionsResult can request the map again after the permission
     * dialog closes.
     */
    private lateinit var mapFragment: SupportMapFragment
    private fun bind() {
        mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment

        // Android M may require runtime permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkPermissions()) {
                // Start the map only when location permissions are granted
                mapFragment.getMapAsync(this)
            } else {
                // Use ActivityCompat#requestPermissions here to request the missing permissions, and then
                // handle the result in onRequestPermissionsResult()
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        ACCESS_COARSE_LOCATION,
                        ACCESS_FINE_LOCATION
                    ), 20
                )
            }
        } else {
            // pre-Android M launch map
            mapFragment.getMapAsync(this)
        }
    }


    /**
     * The suppression covers isMyLocationEnabled, which is set only after checkPermissions passes.
     */
    @SuppressLint("MissingPermission")
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        mMap!!.uiSettings.isZoomControlsEnabled = true
        mMap!!.uiSettings.isMapToolbarEnabled = false
        if (checkPermissions()) {
            // Show the user's location only when location permissions are granted
            mMap!!.isMyLocationEnabled = true
        }

        // Tracking starts here rather than in onCreate, so mMap is already set before any location
        // update reaches animateCameraToAndAddMark and its !! calls.
        startTracking()
    }


    private fun startTracking() {
        //deliveryNumber_userNumber
        val referenceLocation =
            database.child("${deliveryNumber}_${userNumber}").child("location")
        // The listener fires once with the current value and again on every later change, and
        // nothing in this class removes it.
        referenceLocation.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                Log.e("TAG", "onDataChange: $snapshot", )
                // An absent location node yields null here, which leads to the snackbar instead of
                // a marker.
                val data = snapshot.getValue(LocationBody::class.java)
                animateCameraToAndAddMark(data?.getLatLng())
            }

            override fun onCancelled(error: DatabaseError) {
                Log.e("TAG", "onCancelled: ", error.toException())
            }

        })
    }

    private fun animateCameraToAndAddMark(latLng: LatLng?) {
        if (latLng == null) {
            Snackbar.make(
                findViewById(R.id.parent_layout),
                getString(R.string.journi_dont_start), Snackbar.LENGTH_SHORT
            ).show()
            return
        }
        // Clearing first means only the newest position stays marked, not a trail of old ones.
        mMap!!.clear()
        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 20f)
        val options = MarkerOptions()
            .position(latLng)
            .title(getString(R.string.order_location))

        mMap!!.addMarker(options)
        mMap!!.animateCamera(cameraUpdate)
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Both outcomes load the map, and onMapReady checks permissions again before turning on
        // the my-location layer.
        if (checkPermissions())

            mapFragment.getMapAsync(this)
        else
            mapFragment.getMapAsync(this)
    }

    private fun checkPermissions(): Boolean {
        val checkLocationPermissionCoarse =
            ContextCompat.checkSelfPermission(this, ACCESS_COARSE_LOCATION)
        val checkLocationPermissionFine =
            ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION)
        // Returns true only when both coarse and fine location are granted; if either is missing,
        // it counts as not granted.
        return checkLocationPermissionCoarse == PackageManager.PERMISSION_GRANTED && checkLocationPermissionFine == PackageManager.PERMISSION_GRANTED
    }


}
