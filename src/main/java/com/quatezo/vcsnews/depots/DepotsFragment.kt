/*
 * Shows depots both as a list in a bottom sheet and as markers on a map, and can also place a
 * marker at the user's location. The depot LiveData is observed twice. One observer fills the list
 * adapter. The other starts once the map has loaded and rebuilds the markers, keyed by depot id,
 * so a list click can find its marker. Location updates need the fine-location permission, and the
 * position button either centres on the user marker or asks for a location. A back press collapses
 * an expanded sheet before anything else.
 */
package com.quatezo.vcsnews.depots

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.core.util.forEach
import androidx.core.util.set
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.florent37.runtimepermission.kotlin.askPermission
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.quatezo.vcsnews.R
import com.quatezo.vcsnews.adapters.DepotAdapter
import com.quatezo.vcsnews.data.DepotItem
import com.quatezo.vcsnews.tools.GPSViewModel
import com.quatezo.vcsnews.tools.OnBackPressedFragment
import com.quatezo.vcsnews.tools.extensions.setOpenCloseAnimation
import com.quatezo.vcsnews.tools.extensions.setOpenCloseOnClick
import com.quatezo.vcsnews.tools.extensions.isNull
import com.quatezo.vcsnews.tools.extensions.showErrorToast
import com.quatezo.vcsnews.tools.extensions.toLatLng
import com.quatezo.vcsnews.tools.mapLifecycle.MapViewProvider

/**
 * Provides its map view to a map lifecycle helper and handles back presses on request.
 */
class DepotsFragment : Fragment(), MapViewProvider, OnBackPressedFragment {

    /**
     * Assigned only in the getMapAsync callback. Every use below runs from that callback or needs
     * a marker that exists only after it, so no use comes before the assignment.
     */
    private lateinit var googleMap: GoogleMap
    /**
     * Stays null until the first location arrives with permission granted. The position button
     * treats null as a reason to request the location rather than move the camera.
     */
    private var userMarker: Marker? = null

    private val depotsViewModel: DepotsViewModel by lazy {
        ViewModelProvider(this).get(DepotsViewModel::class.java)
    }


    private val gpsViewModel: GPSViewModel by lazy {
        // First access needs an attached activity because of the !! on activity.
        val application = activity!!.application
        ViewModelProvider(this, GPSViewModel.Factory(application))
            .get(GPSViewModel::class.java)
    }

    /**
     * Keys are depot ids cut to Int. A repeated key replaces the earlier entry, so only the last
     * marker for that key can be found by a click or removed later.
     */
    private val depotsSparseArray = SparseArray<Marker>()

    // The current view's adapter; the first use on each view, from the observer set in
    // onViewCreated, sets up its RecyclerView.
    private val depotsAdapter: DepotAdapter get() =
        requireView().findViewById<RecyclerView>(R.id.recyclerViewDepots).adapter as? DepotAdapter ?: run {
        requireView().findViewById<RecyclerView>(R.id.recyclerViewDepots).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewDepots).layoutManager = LinearLayoutManager(context!!, LinearLayoutManager.VERTICAL, false)
        val adapter = DepotAdapter()
        requireView().findViewById<RecyclerView>(R.id.recyclerViewDepots).adapter = adapter
        adapter.setOnDepotItemClick { onDepotClick(it) }
        adapter.setOnDirectionsClick { onDirectionsClick(it) }
        return@run adapter
    }

    // Null once the view is gone, so the lifecycle callback skips the map after onDestroyView.
    override val mapView: MapView? get() = view?.findViewById(R.id.depotsMapView)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_depots, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound to the view lifecycle, so the list stops updating when the view is destroyed. The
        // first emission runs the adapter getter that sets up the RecyclerView.
        depotsViewModel.depotsLiveData.observe(viewLifecycleOwner, Observer {
            depotsAdapter.setDepots(it)
        })
        val behavior = BottomSheetBehavior.from(view.findViewById<View>(R.id.bottomSheet))
        behavior.setOpenCloseOnClick(view.findViewById(R.id.bottomSheetPeek))
        behavior.setOpenCloseAnimation(view.findViewById<ImageView>(R.id.imageViewShowMap))
        // Needs the inflated view, because it looks up the button and map view through
        // requireView.
        setMap()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The marker was on this view's map; the next view's map gets its own.
        userMarker = null
    }

    private fun setMap() {
        // Taken with the view: a map or permission callback that comes after it is gone observes
        // nothing.
        val viewOwner = viewLifecycleOwner
        // Runs on every map-load callback. Each depot emission then replaces all markers.
        val setDepotsMarker = {
            depotsViewModel.depotsLiveData.observe(viewOwner, Observer {depots ->
                depotsSparseArray.forEach { _, marker ->
                    marker.remove()
                }
                // The old markers were removed from the map just above. Clearing the array also
                // drops ids that are missing from the new list.
                depotsSparseArray.clear()
                depots.forEach {
                    val marker = MarkerOptions()
                        .apply {
                            title(it.name)
                            snippet(it.address)
                            position(it.latLng)
                        }
                    depotsSparseArray[it.id.toInt()] = googleMap.addMarker(marker)
                }
                // For two or more depots the camera fits all of them with 170 px padding. A single
                // depot would make the bounds a single point, so it zooms to level 16 and opens
                // its info window instead.
                val cameraUpdate = if (depots.size > 1) {
                    val builder = LatLngBounds.Builder()
                    depots.forEach { builder.include(it.latLng) }
                    CameraUpdateFactory.newLatLngBounds(builder.build(), 170)
                } else if (depots.size == 1) {
                    depotsSparseArray[depots[0].id.toInt()]?.showInfoWindow()
                    CameraUpdateFactory.newLatLngZoom(depots[0].latLng, 16f)
                } else {
                    // No depots: show a fixed default area
                    val builder = LatLngBounds.Builder().apply {
                        include(LatLng(46.253937, 10.5413923))
                        include(LatLng(45.842353, 10.1307213))
                    }
                    CameraUpdateFactory.newLatLngBounds(builder.build(), 170)
                }
                // Moves the camera instantly, unlike the animated moves made on clicks.
                googleMap.moveCamera(cameraUpdate)
            })
        }

        // The flag is true only when the button calls this, so a missing position or a refused
        // permission shows a toast then. The call made when the map loads fails silently.
        val setUserMarker = { setUserPosition: Boolean ->
            val observeUserLocation = {
                gpsViewModel.locationLiveData.observe(viewOwner, Observer {
                    val latLng = it.toLatLng()
                    // The first location creates an azure marker, and later locations only move
                    // it.
                    if (userMarker.isNull()) {
                        val marker = MarkerOptions()
                            .apply {
                                title(getString(R.string.my_position))
                                icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
                                position(latLng)
                            }
                        userMarker = googleMap.addMarker(marker)
                    } else {
                        userMarker!!.position = latLng
                    }
                })
            }
            askPermission(Manifest.permission.ACCESS_FINE_LOCATION) {
                observeUserLocation()
                // If the LiveData already holds a location, observing it in a started view can
                // create the marker at once. Otherwise the toast reports that there is no position
                // yet.
                if (setUserPosition && userMarker.isNull())
                    showErrorToast(R.string.no_user_position)
            }.onDeclined {
                if (setUserPosition) showErrorToast(R.string.position_permission_denied)
            }
        }
        requireView().findViewById<Button>(R.id.buttonUserPosition).setOnClickListener {
            // Known position: the camera animates to it at zoom 16 and its title is shown. No
            // marker yet: permission and location are requested again, with errors reported.
            if (userMarker != null) {
                val cameraUpdate = CameraUpdateFactory.newLatLngZoom(userMarker!!.position, 16f)
                googleMap.animateCamera(cameraUpdate)
                userMarker!!.showInfoWindow()
            } else {
                setUserMarker(true)
            }
        }
        requireView().findViewById<MapView>(R.id.depotsMapView).getMapAsync { map ->
            googleMap = map
            googleMap.uiSettings.isZoomControlsEnabled = true
            googleMap.uiSettings.isMyLocationButtonEnabled = true
            // Markers and bounds cameras wait for the loaded callback, because newLatLngBounds
            // with padding fails before the map has been laid out.
            googleMap.setOnMapLoadedCallback {
                setDepotsMarker()
                setUserMarker(false)
            }
        }
    }

    private fun onDepotClick(depotId: Long) {
        // Returns null before the markers exist, for example while the map is still loading, and
        // then the click does nothing.
        val marker = depotsSparseArray[depotId.toInt()]
        if (marker != null) {
            val behavior = BottomSheetBehavior.from(requireView().findViewById<View>(R.id.bottomSheet))
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            val cameraUpdate = CameraUpdateFactory.newLatLngZoom(marker.position, 16f)
            googleMap.animateCamera(cameraUpdate)
            marker.showInfoWindow()
        }
    }

    private fun onDirectionsClick(depotItem: DepotItem) {
        // The geo URI with a 0,0 center and a q query hands the depot's coordinates to any
        // installed map app. With no such app, a toast says so.
        val uri = Uri.parse("geo:0,0?q=${depotItem.latitude},${depotItem.longitude}")
        try {
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: ActivityNotFoundException) {
            showErrorToast(R.string.no_map_app)
        }
    }

    override fun onBackPressed(): Boolean {
        val behavior = BottomSheetBehavior.from(requireView().findViewById<View>(R.id.bottomSheet))
        // An expanded sheet is collapsed and the method returns false. In any other state it
        // returns true and leaves the sheet as it is.
        return if (behavior.state == BottomSheetBehavior.STATE_EXPANDED) {
            behavior.state = BottomSheetBehavior.STATE_COLLAPSED
            false
        } else true
    }
}
