/*
 * Marks a fragment whose map view should receive forwarded lifecycle calls.
 */
package com.quatezo.vcsnews.tools.mapLifecycle

import com.google.android.gms.maps.MapView

interface MapViewProvider {
    val mapView: MapView?
}
