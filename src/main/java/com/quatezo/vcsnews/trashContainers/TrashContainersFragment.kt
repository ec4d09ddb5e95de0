/*
 * Shows the trash containers of the active areas as map markers, or a no-containers text when no
 * area has any. The view model's LiveData, observed with the view's lifecycle owner, drives
 * onChanged. onChanged switches between the map and the text and, when some area has items, hands
 * the data to fillMap. The GoogleMap is requested from the MapView once and kept in googleMap
 * until onDestroyView clears it. The mapView property lets the MapViewProvider lifecycle code
 * reach the current MapView.
 */
package com.quatezo.vcsnews.trashContainers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.quatezo.vcsnews.R
import com.quatezo.vcsnews.data.TrashContainerItem
import com.quatezo.vcsnews.tools.extensions.hide
import com.quatezo.vcsnews.tools.extensions.isNull
import com.quatezo.vcsnews.tools.extensions.show
import com.quatezo.vcsnews.tools.mapLifecycle.MapViewProvider

class TrashContainersFragment : Fragment(), MapViewProvider {

    /**
     * Scoped to the fragment, so the same view model and its query survive view recreation; lazy
     * defers creation to the first access in loadContainers.
     */
    private val containersViewModel by lazy {
        ViewModelProvider(this).get(TrashContainersViewModel::class.java)
    }

    /**
     * Shared by onChanged and fillMap; it is set only inside the getMapAsync callback, so fillMap
     * runs only once it is non-null.
     */
    var googleMap: GoogleMap? = null

    /**
     * The map of the current view; null outside onCreateView..onDestroyView, so the lifecycle
     * callback skips it then.
     */
    override val mapView: MapView? get() = view?.findViewById(R.id.containersMap)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_trash_containers, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Called here because observing needs viewLifecycleOwner, which exists only after the view
        // is created.
        loadContainers()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The map belonged to this view; the next view fetches its own.
        googleMap = null
    }

    private fun loadContainers() {
        // Rebuilds all markers from scratch, since clear removes the previous set and a shrinking
        // area list leaves no stale markers. Each area name becomes a marker title, each item's
        // address its snippet, and every position extends the bounds.
        fun fillMap(containers: HashMap<String, List<TrashContainerItem>>) {
            googleMap!!.clear()
            val builder = LatLngBounds.Builder()
            for (container in containers)
                for (containerItem in container.value) {
                    val markerOptions = MarkerOptions()
                    markerOptions.title(container.key)
                    markerOptions.snippet(containerItem.address)
                    markerOptions.position(containerItem.latLng)
                    googleMap!!.addMarker(markerOptions)
                    builder.include(markerOptions.position)
                }
            // LatLngBounds.Builder.build throws when no point was included, which the caller
            // avoids by calling fillMap only when some area has items; 170 is the padding in
            // pixels around the bounds.
            val cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 170)
            googleMap!!.moveCamera(cameraUpdate)
        }

        // Observing with the view as owner runs this on every change of the active areas while
        // the view is started.
        containersViewModel.containersLiveData.observe(viewLifecycleOwner, object : Observer<HashMap<String, List<TrashContainerItem>>> {
            override fun onChanged(containers: HashMap<String, List<TrashContainerItem>>) {
                // An empty HashMap means there are no active areas at all.
                if (containers.isEmpty()) {
                    view!!.findViewById<MapView>(R.id.containersMap).hide()
                    view!!.findViewById<TextView>(R.id.textViewNoContainers).show()
                } else {
                    // Active areas may still hold no containers: two areas with empty lists leave
                    // emptyMap true and show the text instead of a map without bounds.
                    var emptyMap = true
                    for (container in containers) {
                        if (!container.value.isEmpty()) {
                            emptyMap = false
                            break
                        }
                    }
                    if (emptyMap) {
                        view!!.findViewById<MapView>(R.id.containersMap).hide()
                        view!!.findViewById<TextView>(R.id.textViewNoContainers).show()
                    } else {
                        view!!.findViewById<TextView>(R.id.textViewNoContainers).hide()
                        view!!.findViewById<MapView>(R.id.containersMap).show()
                        // The map is fetched asynchronously once per view; later updates reuse the
                        // stored instance and redraw at once.
                        if (googleMap.isNull())
                            view!!.findViewById<MapView>(R.id.containersMap).getMapAsync { map ->
                                googleMap = map
                                // Zoom controls and the my-location button are set once, when the
                                // map is first obtained.
                                map.uiSettings.isZoomControlsEnabled = true
                                map.uiSettings.isMyLocationButtonEnabled = true
                                // Initial camera area shown before the markers are placed
                                val builder = LatLngBounds.Builder()
                                builder.include(LatLng(46.253937, 10.5413923))
                                builder.include(LatLng(45.842353, 10.1307213))
                                map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 170))
                                // fillMap then moves the camera again, this time to the bounds of
                                // the markers.
                                fillMap(containers)
                            }
                        else
                            fillMap(containers)

                    }
                }
            }
        })
    }
}
