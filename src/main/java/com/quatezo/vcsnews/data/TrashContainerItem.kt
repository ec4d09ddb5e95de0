/*
 * ObjectBox entity for one trash container with its Firebase id, address and coordinates; the
 * companion holds the collection and field key names.
 */
package com.quatezo.vcsnews.data

import com.google.android.gms.maps.model.LatLng

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

@Entity
data class TrashContainerItem(
    val firebaseId: String,
    val address: String,
    val latitude: Double,
    val longitude: Double,
    @Id var id: Long = 0) {
    /**
     * Built anew on each read from the two stored coordinates.
     */
    val latLng: LatLng
        get() = LatLng(latitude, longitude)

    companion object {
        const val TRASH_CONTAINERS_COLLECTION = "trash containers"
        const val GREEN_COLLECTION = "Verde"

        const val ADDRESS_KEY = "address"
        const val LATITUDE_KEY = "latitude"
        const val LONGITUDE_KEY = "longitude"
    }
}
