/*
 * Drives the depots section of MainActivity under Robolectric against a seeded ObjectBox store.
 * setUp stores a shared depot on its own and four areas: three active, two of which point at the
 * same own depot, and one inactive area pointing at a third depot. The list is then expected to
 * hold exactly two rows. Other tests click the directions button, the bottom-sheet peek and the
 * position button, and read the started intents, toasts and permission requests through
 * Robolectric shadows. The last test builds a GPSViewModel directly, with the permission granted
 * and the GPS provider enabled.
 */
package com.quatezo.vcsnews.depots

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.quatezo.vcsnews.Host
import com.quatezo.vcsnews.R
import com.quatezo.vcsnews.data.Area
import com.quatezo.vcsnews.data.DepotItem
import com.quatezo.vcsnews.data.ObjectBox
import com.quatezo.vcsnews.main.MainActivity
import com.quatezo.vcsnews.tools.GPSViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DepotsFragmentTest {

    /**
     * Set in setUp by Host.openSection; every test reads its views from it.
     */
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        Host.start()
        val own = DepotItem("d-own", "Own depot", "Via A", 45.5, 10.25, "Lunedì: 8-12")
        // The shared depot belongs to no area yet is expected in the list. d-other, linked only
        // from the inactive a4, is expected to be left out.
        ObjectBox.depotBox.put(DepotItem("d-shared", "Shared depot", "Via B", 45.6, 10.3, "", shareDepot = true))
        ObjectBox.areaBox.put(listOf(
            Area("a1", "Area 1", active = true).apply { depot.target = own },
            Area("a2", "Area 2", active = true),
            Area("a3", "Area 3", active = true).apply { depot.target = own },
            Area("a4", "Area 4").apply { depot.target = DepotItem("d-other", "Other depot", "Via C", 45.7, 10.4, "") }
        ))
        activity = Host.openSection(R.id.navigation_depots)
    }

    @After
    fun tearDown() = Host.stop()

    private fun rows(): RecyclerView = activity.findViewById(R.id.recyclerViewDepots)

    /**
     * Both the adapter count and the laid-out child count must reach 2 before getChildAt is used,
     * because rows can be bound after the adapter is set.
     */
    private fun waitForRows() = Host.waitFor { rows().adapter?.itemCount == 2 && rows().childCount == 2 }

    @Test
    fun listsEachDepotOfTheActiveAreasOnce() {
        waitForRows()
        // Expected order: the own depot first, then the shared one, each shown once although two
        // active areas point at the own depot.
        assertEquals(listOf("Own depot", "Shared depot"),
            (0 until 2).map { rows().getChildAt(it).findViewById<TextView>(R.id.textViewName).text.toString() })
        assertEquals("Lunedì: 8-12", rows().getChildAt(0).findViewById<TextView>(R.id.textViewOpeningHours).text.toString())
    }

    @Test
    fun directionsOpenAMapAppAtTheDepot() {
        waitForRows()
        rows().getChildAt(0).findViewById<Button>(R.id.buttonDirections).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The geo URI carries the depot's latitude, then its longitude, as the query after a 0,0
        // anchor: 45.5 and 10.25 from setUp.
        assertEquals("geo:0,0?q=45.5,10.25", intent.data.toString())

        // A device without a map app
        shadowOf(Host.app).checkActivities(true)
        // With checkActivities(true), the shadow application rejects intents that no registered
        // activity resolves. This second click must therefore end in the no_map_app toast.
        rows().getChildAt(0).findViewById<Button>(R.id.buttonDirections).performClick()
        assertEquals(activity.getString(R.string.no_map_app), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun backCollapsesTheExpandedSheetFirst() {
        // The peek view exists only once the fragment's layout is there, hence the wait before
        // BottomSheetBehavior.from.
        Host.waitFor { activity.findViewById<View>(R.id.bottomSheetPeek) != null }
        val behavior = BottomSheetBehavior.from(activity.findViewById<View>(R.id.bottomSheet))
        activity.findViewById<View>(R.id.bottomSheetPeek).performClick()
        Host.waitFor { behavior.state == BottomSheetBehavior.STATE_EXPANDED }

        // Back with the sheet expanded must collapse the sheet and leave the activity running.
        activity.onBackPressed()
        Host.waitFor { behavior.state == BottomSheetBehavior.STATE_COLLAPSED }
        assertFalse(activity.isFinishing)
    }

    @Test
    fun thePositionButtonWithThePermissionDeniedSaysSo() {
        Host.waitFor { activity.findViewById<Button>(R.id.buttonUserPosition) != null }
        activity.findViewById<Button>(R.id.buttonUserPosition).performClick()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), request.requestedPermissions.toList())

        // -1 is PackageManager.PERMISSION_DENIED. It is passed with the fragment's own request
        // code so that its result handler reacts.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(-1))
        assertEquals(activity.getString(R.string.position_permission_denied), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aLocationReachesTheObserversOnceThePermissionIsGranted() {
        // The permission is granted and the provider enabled before the view model is built, and
        // isLocationEnabled is expected true right after construction.
        shadowOf(Host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = Host.app.getSystemService(LocationManager::class.java)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val gps = GPSViewModel(Host.app)
        var seen: Location? = null
        // observeForever needs no lifecycle owner, so the observer stays registered for the rest
        // of the test.
        gps.locationLiveData.observeForever { seen = it }

        assertTrue(gps.isLocationEnabled)
        // simulateLocation hands the fix to listeners registered on the shadow manager, so seen is
        // set only if observing made the view model register one.
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 45.9
            longitude = 10.2
        })
        Host.waitFor { seen != null }
        // A delta of 0.0 demands the exact latitude that was sent.
        assertEquals(45.9, seen!!.latitude, 0.0)
    }
}
