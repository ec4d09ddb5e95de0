/*
 * Main screen. The bottom navigation chooses which section fragment fills the container, and every
 * selection builds a new fragment in place of the old one. On a fresh start, with no saved state,
 * it shows the calendar and starts the sync; after recreation the fragment manager restores the
 * section that was shown. Settings open on the first run and from the options menu. A back press
 * goes first to the shown fragment when that fragment implements OnBackPressedFragment.
 */
package com.quatezo.vcsnews.main

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.quatezo.vcsnews.R
import com.quatezo.vcsnews.calendar.CalendarFragment
import com.quatezo.vcsnews.contacts.ContactsFragment
import com.quatezo.vcsnews.depots.DepotsFragment
import com.quatezo.vcsnews.dictionary.DictionaryFragment
import com.quatezo.vcsnews.settings.Settings
import com.quatezo.vcsnews.settings.SettingsActivity
import com.quatezo.vcsnews.tools.OnBackPressedFragment
import com.quatezo.vcsnews.tools.mapLifecycle.MapViewFragmentLifecycleCallback
import com.quatezo.vcsnews.tools.sync.SyncWorker
import com.quatezo.vcsnews.trashContainers.TrashContainersFragment

/**
 * Hosts one section at a time, switched by the bottom navigation; starts the sync and, on the
 * first run, the settings, where the user picks the areas.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // The MapViews of the depots and containers sections follow their fragments.
        supportFragmentManager.registerFragmentLifecycleCallbacks(MapViewFragmentLifecycleCallback, true)

        // Returning true marks the item as selected in the bar. The listener also runs when code
        // sets selectedItemId, which is how the tests switch sections.
        findViewById<BottomNavigationView>(R.id.bottomNavigation).setOnItemSelectedListener {
            showSection(it.itemId)
            true
        }

        // Runs only on a fresh start, so after a rotation the restored fragment stays and the sync
        // is not started again.
        if (savedInstanceState == null) {
            showSection(R.id.navigation_calendar)
            SyncWorker.startSync(this)
        }

        // The flag is cleared before settings open, so leaving settings without choosing areas
        // does not reopen them on the next start.
        if (Settings.firstRun) {
            Settings.firstRun = false
            openSettings()
        }
    }

    private fun showSection(itemId: Int) {
        // Any id not listed here, navigation_calendar among them, falls through to the calendar.
        val fragment: Fragment = when (itemId) {
            R.id.navigation_depots -> DepotsFragment()
            R.id.navigation_containers -> TrashContainersFragment()
            R.id.navigation_dictionary -> DictionaryFragment()
            R.id.navigation_contacts -> ContactsFragment()
            else -> CalendarFragment()
        }
        // replace removes the previous section's fragment from the container. commit is
        // asynchronous, so the new fragment appears on a later main-looper pass.
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }

    private fun openSettings() = startActivity(Intent(this, SettingsActivity::class.java))

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.action_settings) return super.onOptionsItemSelected(item)
        openSettings()
        return true
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.container)
        // The activity handles the press when the shown fragment has no say or returns true; false
        // keeps the press within the fragment.
        if (fragment !is OnBackPressedFragment || fragment.onBackPressed()) super.onBackPressed()
    }
}
