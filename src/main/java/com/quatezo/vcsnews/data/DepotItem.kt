package com.quatezo.vcsnews.data

import com.google.android.gms.maps.model.LatLng
import io.objectbox.BoxStore
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.relation.ToMany

@Entity
data class DepotItem(
    val firebaseId: String,
    val name: String,
    val address: String,
    val latitude: Double,
    val longitude: Double,
    val openingHours: String,
    val shareDepot: Boolean = false,
    @Id var id: Long = 0
) {
    val latLng get() = LatLng(latitude, longitude)
    @JvmField var areas: ToMany<Area> = ToMany(this, DepotItem_.areas)

    // Set by DepotItemCursor when the depot is put or read; the relations reach the store through it.
    @JvmField @Transient var __boxStore: BoxStore? = null

    /**
     * Depots are equal when their fields match and both hold areas with the same ids; the local id
     * is left out, so a fetched depot equals its stored copy.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is DepotItem) {
            var eq = firebaseId == other.firebaseId
            eq = eq && name == other.name
            eq = eq && address == other.address
            eq = eq && latitude == other.latitude
            eq = eq && longitude == other.longitude
            eq = eq && openingHours == other.openingHours
            eq = eq && shareDepot == other.shareDepot
            eq = eq && areaIds() == other.areaIds()
            return eq
        } else false
    }

    /**
     * The hash takes what equals compares: the fields and the set of area ids, not the local id.
     */
    override fun hashCode(): Int {
        var result = 0
        result = 31 * result + firebaseId.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + address.hashCode()
        result = 31 * result + latitude.hashCode()
        result = 31 * result + longitude.hashCode()
        result = 31 * result + openingHours.hashCode()
        result = 31 * result + shareDepot.hashCode()
        result = 31 * result + areaIds().hashCode()
        return result
    }

    private fun areaIds() = areas.map { it.id }.toSet()

    companion object {
        const val NAME_KEY = "name"
        const val ADDRESS_KEY = "address"
        const val LATITUDE_KEY = "latitude"
        const val LONGITUDE_KEY = "longitude"
        /**
         * This key holds a depot's area references in the remote document, not the local area ids.
         */
        const val ID_AREAS_KEY = "idAreas"
        const val OPENING_HOURS_KEY = "openingHours"

        const val DEPOTS_COLLECTION = "depots"
    }
}
