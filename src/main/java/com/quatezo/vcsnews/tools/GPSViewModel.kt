/*
 * Gives fragments the device position as LiveData built on LocationManager. Updates from the GPS
 * and network providers are requested when the first observer becomes active and removed when the
 * last one leaves. Each enabled provider first pushes its last known location, so an observer can
 * get a value before any new fix arrives.
 */
package com.quatezo.vcsnews.tools

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * The device's position: whether a location provider is on, and the location updates, which are
 * asked for only while someone observes them (the callers hold the location permission by then).
 */
class GPSViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * NewInstanceFactory cannot pass the Application to the constructor, so this factory does. It
     * returns a GPSViewModel whatever class is asked for, hence the unchecked cast.
     */
    @Suppress("UNCHECKED_CAST")
    class Factory(private val application: Application) : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            return GPSViewModel(application) as T
        }
    }

    private val locationManager =
        application.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * True when either provider is on; the value is read from the manager on every access, never
     * cached.
     */
    val isLocationEnabled: Boolean
        get() = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

    val locationLiveData: LiveData<Location> = object : LiveData<Location>(), LocationListener {
        @SuppressLint("MissingPermission")
        override fun onActive() {
            for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
                if (!locationManager.isProviderEnabled(provider)) continue
                locationManager.getLastKnownLocation(provider)?.let { value = it }
                // Asks for at most one update every 5 seconds or 5 metres, delivered on the main
                // looper so that setting value is allowed. With both providers on, the latest fix
                // wins whichever provider sent it.
                locationManager.requestLocationUpdates(provider, 5000L, 5f, this, Looper.getMainLooper())
            }
        }

        override fun onInactive() {
            locationManager.removeUpdates(this)
        }

        override fun onLocationChanged(location: Location) {
            value = location
        }

        // These stay empty: switching a provider on or off is not tracked here, and onActive
        // checks providers only when observation starts.
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

        override fun onProviderEnabled(provider: String) {}

        override fun onProviderDisabled(provider: String) {}
    }
}
