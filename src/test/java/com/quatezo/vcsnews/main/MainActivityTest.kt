/*
 * Launches MainActivity through Robolectric's activity controller and checks its start-up duties.
 * These are: which fragment fills the container first, that one unique sync work is enqueued, that
 * each bottom navigation item swaps in its fragment, and when SettingsActivity is started.
 * Settings.firstRun is set before each launch because it decides whether the settings screen opens
 * at once.
 */
package com.quatezo.vcsnews.main

import android.content.Intent
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.quatezo.vcsnews.Host
import com.quatezo.vcsnews.R
import com.quatezo.vcsnews.calendar.CalendarFragment
import com.quatezo.vcsnews.contacts.ContactsFragment
import com.quatezo.vcsnews.depots.DepotsFragment
import com.quatezo.vcsnews.dictionary.DictionaryFragment
import com.quatezo.vcsnews.settings.Settings
import com.quatezo.vcsnews.settings.SettingsActivity
import com.quatezo.vcsnews.tools.sync.SyncWorker
import com.quatezo.vcsnews.trashContainers.TrashContainersFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun setUp() = Host.start()

    @After
    fun tearDown() = Host.stop()

    @Test
    fun startsIntoTheCalendarStartsTheSyncAndShowsEachSection() {
        // Cleared so that the first-run path does not start SettingsActivity during this test.
        Settings.firstRun = false
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A lambda, so each call reads whichever fragment currently fills the container.
        val shown = { activity.supportFragmentManager.findFragmentById(R.id.container) }

        assertTrue(shown() is CalendarFragment)
        // Exactly one work entry under SYNC_TAG: the launch must enqueue the sync once.
        assertEquals(1, Host.uniqueWork(SyncWorker.SYNC_TAG).size)

        val navigation = activity.findViewById<BottomNavigationView>(R.id.bottomNavigation)
        // Calendar comes last, so switching back to the starting section is covered too.
        listOf(
            R.id.navigation_depots to DepotsFragment::class.java,
            R.id.navigation_containers to TrashContainersFragment::class.java,
            R.id.navigation_dictionary to DictionaryFragment::class.java,
            R.id.navigation_contacts to ContactsFragment::class.java,
            R.id.navigation_calendar to CalendarFragment::class.java
        ).forEach { (item, section) ->
            navigation.selectedItemId = item
            // The fragment swap can complete after the selection, hence waiting rather than
            // asserting at once.
            Host.waitFor { section.isInstance(shown()) }
        }
    }

    @Test
    fun theFirstRunOpensTheSettingsOnce() {
        Settings.firstRun = true
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val started: Intent = shadowOf(Host.app).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, started.component!!.className)

        // The first launch must have cleared firstRun, so a second launch starts nothing.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertNull(shadowOf(Host.app).nextStartedActivity)
    }

    @Test
    fun theSettingsItemOpensTheSettings() {
        Settings.firstRun = false
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // clickMenuItem runs the activity's options-menu handler for the settings item.
        shadowOf(activity).clickMenuItem(R.id.action_settings)
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
