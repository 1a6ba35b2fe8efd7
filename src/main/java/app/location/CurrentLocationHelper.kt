/*
 * Streams high-accuracy device locations from the fused location provider to a single listener.
 * The constructor builds the clients, the location request and a settings request made from it.
 * checkPermissionAndStart then leads to startLocationUpdates, which takes one of two paths. For an
 * Activity caller, it first checks the device location settings and, on success, registers for
 * updates on the main looper. For a service caller, it registers on the main looper directly. Each
 * result is stored in lastLocation and passed to the listener until stopLocationUpdates removes
 * the same callback.
 */
package app.location

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.SettingsClient

/**
 * When isFromService is false, context must be an Activity, because the permission request, the
 * settings listeners and the resolution dialog all cast it to one.
 */
class CurrentLocationHelper(
    private val context: Context,
    private val listener: LocationListener2,
    private val minimumInterval: Long,
    private val isFromService: Boolean
){

    fun interface LocationListener2 {
        fun onNewLocation(location: Location)
    }

    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private lateinit var settingsClient: SettingsClient
    private lateinit var locationRequest: LocationRequest
    private lateinit var locationSettingsRequest : LocationSettingsRequest
    private lateinit var locationCallback: LocationCallback
    /**
     * Written on every result and read nowhere else in this class.
     */
    private var lastLocation: Location? = null

    /**
     * createLocationRequest must run before buildLocationSettingsRequest, which reads the
     * locationRequest it sets; the callback is created inside initClients.
     */
    init {
        initClients()
        createLocationRequest()
        buildLocationSettingsRequest()
    }

    private fun initClients(){
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
        settingsClient = LocationServices.getSettingsClient(context)
        createLocationCallback()
    }

    private fun createLocationRequest() {
        // minimumInterval is the update interval in milliseconds. Waiting for an accurate location
        // can delay the first result.
        val builder = LocationRequest.Builder(LocationRequest.PRIORITY_HIGH_ACCURACY,minimumInterval)
            .setGranularity(2)
            .setWaitForAccurateLocation(true)
        locationRequest = builder.build()
    }

    private fun buildLocationSettingsRequest() {
        val builder = LocationSettingsRequest.Builder()
        builder.addLocationRequest(locationRequest)
        locationSettingsRequest = builder.build()
    }

    /**
     * Callback for changes in location.
     */
    private fun createLocationCallback() {
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                super.onLocationResult(locationResult)
                lastLocation = locationResult.lastLocation
                listener.onNewLocation(lastLocation!!)
            }
        }
    }


    /**
     * Only the fine-location permission is requested. The outcome is delivered to the Activity,
     * not to this helper, so the caller has to call checkPermissionAndStart again once the
     * permission is granted.
     */
    private fun requestPermission(){
        ActivityCompat.requestPermissions(
            context as Activity,
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
            34
        )
    }


    private fun onSettingsSatisfied(locationSettingsResponse: LocationSettingsResponse){
        Log.d("CurrentLocationHelper", "All location settings are satisfied.")

        // The post below runs requestUpdatesAfterSettings on the main thread, so Looper.myLooper()
        // there is the main looper and location results arrive on the main thread.
        if (Looper.myLooper() == null) {
            Looper.prepare()
        }
        Handler(Looper.getMainLooper()).post {
            requestUpdatesAfterSettings()
        }
    }

    @SuppressLint("MissingPermission")
    private fun requestUpdatesAfterSettings(){
        fusedLocationClient.requestLocationUpdates(
            locationRequest,
            locationCallback, Looper.myLooper()
        )
    }

    private fun handleSettingsFailure(e:Exception){
        // Assumes every failure is an ApiException. Status codes other than the two below are
        // ignored without any log.
        val statusCode = (e as ApiException).statusCode
        when (statusCode) {
            LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                Log.i(
                    "CurrentLocationHelper", "Location settings are not satisfied. " +
                            "Attempting to upgrade location settings "
                )
                try {
                    // Show the dialog by calling startResolutionForResult().
                    val rae = e as ResolvableApiException
                    // Opens the system dialog that lets the user turn location on. Its result goes
                    // to the Activity's onActivityResult, and updates start only if
                    // startLocationUpdates is called again.
                    rae.startResolutionForResult(context as Activity, 1)
                } catch (sie: IntentSender.SendIntentException) {
                    Log.i(
                        "CurrentLocationHelper",
                        "PendingIntent unable to execute request."
                    )
                }

            }
            LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                val errorMessage = "Location settings are inadequate, and cannot be " +
                        "fixed here. Fix in Settings."
                Log.e("CurrentLocationHelper", errorMessage)

                Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Registers the same request and callback as requestUpdatesAfterSettings, but without the
     * settings check. It is reached only through the post to the main looper.
     */
    @SuppressLint("MissingPermission")
    private fun requestUpdatesFromService(){
        fusedLocationClient.requestLocationUpdates(
            locationRequest,
            locationCallback, Looper.myLooper()
        )
    }

    /**
     * Without the permission, a service caller gets no request and no updates, and nothing is
     * reported.
     */
    fun checkPermissionAndStart(){
        if(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ) {
            startLocationUpdates()
        }else if(!isFromService){
            requestPermission()
        }
    }

    /**
     * Checks only the GPS provider, so it returns false even when a network-based location is
     * available.
     */
    fun isGpsEnabled(): Boolean{
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    @SuppressLint("MissingPermission")
    fun startLocationUpdates() {
        // Passing the Activity to both listeners ties them to its lifecycle, so they are removed
        // if the Activity stops before the check completes.
        if(!isFromService) {
            Log.d("CurrentLocationHelper", "startLocationUpdates not from service ")
            settingsClient.checkLocationSettings(locationSettingsRequest).addOnSuccessListener(
                context as Activity
            ) { locationSettingsResponse -> onSettingsSatisfied(locationSettingsResponse) }
                .addOnFailureListener(
                    context
                ) { e ->  handleSettingsFailure(e)}
        }else{
            Log.d("CurrentLocationHelper", "startLocationUpdates from service ")
            // Background service threads usually have no looper, so one is prepared here; the
            // update request itself is still posted to the main thread.
            if (Looper.myLooper() == null) {
                Looper.prepare()
            }
            Handler(Looper.getMainLooper()).post {
                requestUpdatesFromService()
            }
        }
    }

    /**
     * Removes updates registered by either start path, because both use the one locationCallback.
     */
    fun stopLocationUpdates() {
        Log.d("CurrentLocationHelper","stopLocationUpdates: ")
        fusedLocationClient.removeLocationUpdates(locationCallback)
    }
}
