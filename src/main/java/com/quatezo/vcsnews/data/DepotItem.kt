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
     * Depots are equal when their fields match and every area of this depot has a matching id
     * among the other depot's areas. Only that one direction is checked, so extra areas on the
     * other depot do not break equality.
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
            if (eq) {
                for (area in areas) {
                    val otherAreas = other.areas
                    if (otherAreas.none { it.id == area.id }) {
                        return false
                    }
                }
            }
            return eq
        } else false
    }

    /**
     * The hash includes id and the whole areas relation, while equals ignores id. Equal depots
     * with different ids can therefore hash differently.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + firebaseId.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + address.hashCode()
        result = 31 * result + latitude.hashCode()
        result = 31 * result + longitude.hashCode()
        result = 31 * result + openingHours.hashCode()
        result = 31 * result + shareDepot.hashCode()
        result = 31 * result + areas.hashCode()
        return result
    }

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
