package com.quatezo.vcsnews

import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.FirebaseFirestore
import com.quatezo.vcsnews.data.ObjectBox
import com.quatezo.vcsnews.main.MainActivity
import com.quatezo.vcsnews.settings.Settings
import java.time.Duration
import java.util.concurrent.Executors
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * What a device does around the app and Robolectric doesn't: the manifest's providers start
 * WorkManager and FirebaseApp. Also the waits for work and for ObjectBox's observers.
 */
object Host {
    val app: Application get() = RuntimeEnvironment.getApplication()

    /** firestoreData: the file that the Firestore stand-in serves; none by default, so a sync fails. */
    fun start(firestoreData: String? = null) {
        // Cleared, so a value from an earlier test doesn't carry over.
        if (firestoreData == null) System.clearProperty(FirebaseFirestore.DATA_PROPERTY)
        else System.setProperty(FirebaseFirestore.DATA_PROPERTY, firestoreData)
        // Each test has a new Application: the singletons of the one before go first.
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        // With a delegate still set, getInstance would return it instead of the new instance.
        WorkManagerImpl.setDelegate(null)
        // initializeApp throws if the default app already exists, and FirebaseApp keeps it across
        // tests.
        FirebaseApp.clearInstancesForTest()
        // A device online: the active network is validated, as WorkManager's network constraint asks.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        // One thread runs both the work and WorkManager's own tasks, one at a time in the order
        // queued.
        val background = Executors.newSingleThreadExecutor()
        WorkManager.initialize(
            app, Configuration.Builder().setExecutor(background).setTaskExecutor(background)
                .setDefaultProcessName(Application.getProcessName()).build()
        )
        FirebaseApp.initializeApp(app)
        // A device's battery state, which WorkManager's battery constraint reads.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
            .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING))
    }

    /** The app started past its first run, switched to the section of the navigation item. */
    fun openSection(itemId: Int): MainActivity {
        // Skips the settings that a first run opens, so this activity stays the one shown.
        Settings.firstRun = false
        // setup takes the activity through create, start and resume before the item is picked.
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also {
            it.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = itemId
        }
    }

    fun stop() {
        // Work is cancelled before the store closes. getInstance is null when no instance is set.
        WorkManagerImpl.getInstance()?.cancelAllWork()
        ObjectBox.boxStore.close()
    }

    /** Runs the main looper, its clock going on, until the condition holds, or fails after the timeout. */
    fun waitFor(timeoutMs: Long = 20_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // idleFor also moves the looper's clock by 20 ms, so delayed messages come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            // Real time bounds the wait, not the looper's clock. Each round sleeps at least 20 ms.
            check(System.currentTimeMillis() < end) { "timed out" }
            // The sleep gives the work thread and ObjectBox's threads time to run before the next
            // check.
            Thread.sleep(20)
        }
    }

    /** Runs the main looper for a while, for changes that are to leave the screen as it is. */
    fun settle(ms: Long = 1_000) {
        val end = System.currentTimeMillis() + ms
        // The condition turns true only once ms has passed, so this fails only when ms is at or
        // past the 20 s timeout.
        waitFor { System.currentTimeMillis() > end }
    }

    /**
     * get blocks until WorkManager's database answers.
     */
    fun workInfos(tag: String): List<WorkInfo> = WorkManager.getInstance(app).getWorkInfosByTag(tag).get()

    fun uniqueWork(name: String): List<WorkInfo> = WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get()
}
