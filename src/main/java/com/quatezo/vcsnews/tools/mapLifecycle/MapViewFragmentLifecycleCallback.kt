/*
 * Forwards fragment lifecycle events to the map view of any fragment that implements
 * MapViewProvider, once this callback is registered with a FragmentManager. Other fragments are
 * ignored, and a null mapView skips the call.
 */
package com.quatezo.vcsnews.tools.mapLifecycle

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

object MapViewFragmentLifecycleCallback : FragmentManager.FragmentLifecycleCallbacks() {
    override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
        // The map's onCreate runs when the fragment's view is created, so it receives the state
        // bundle given to that callback.
        if (f is MapViewProvider) f.mapView?.onCreate(savedInstanceState)
    }

    override fun onFragmentStarted(fm: FragmentManager, f: Fragment) {
        if (f is MapViewProvider) f.mapView?.onStart()
    }

    override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
        if (f is MapViewProvider) f.mapView?.onResume()
    }

    override fun onFragmentPaused(fm: FragmentManager, f: Fragment) {
        if (f is MapViewProvider) f.mapView?.onPause()
    }

    override fun onFragmentStopped(fm: FragmentManager, f: Fragment) {
        if (f is MapViewProvider) f.mapView?.onStop()
    }

    override fun onFragmentSaveInstanceState(fm: FragmentManager, f: Fragment, outState: Bundle) {
        if (f is MapViewProvider) f.mapView?.onSaveInstanceState(outState)
    }

    override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
        if (f is MapViewProvider) f.mapView?.onDestroy()
    }
}
