/*
 * Drives SettingsActivity through two pages: area rows with checkboxes, and a reminder switch with
 * a time picker. Ticks and the reminder are expected to be written only when back is pressed.
 * After that, the tests read ObjectBox, Settings and WorkManager. The area tests cover a plain
 * save, a save after recreation, and ticks kept while new areas are inserted. The reminder tests
 * cover scheduling at the next due time and cancelling.
 */
package com.quatezo.vcsnews.settings

import android.widget.CheckBox
import android.widget.Switch
import android.widget.TextView
import android.widget.TimePicker
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.work.WorkInfo
import androidx.work.impl.WorkManagerImpl
import com.quatezo.vcsnews.Host
import com.quatezo.vcsnews.R
import com.quatezo.vcsnews.calendar.CalendarViewModel
import com.quatezo.vcsnews.data.Area
import com.quatezo.vcsnews.data.ObjectBox
import com.quatezo.vcsnews.tools.reminder.ReminderWorker
import java.util.concurrent.Executors
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.threeten.bp.Duration
import org.threeten.bp.LocalDateTime
import org.threeten.bp.temporal.ChronoUnit

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    private lateinit var activity: SettingsActivity

    @Before
    fun setUp() = Host.start()

    @After
    fun tearDown() = Host.stop()

    /**
     * Builds a fresh activity through the controller's full setup, then keeps it for the helpers.
     */
    private fun open() {
        activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
    }

    /**
     * Keyed by each row's area text, so names must be unique; only attached rows appear.
     */
    private fun areaRows() = activity.findViewById<RecyclerView>(R.id.recyclerviewAreas).children.associate {
        it.findViewById<TextView>(R.id.textViewArea).text.toString() to it.findViewById<CheckBox>(R.id.checkBoxActive)
    }

    /**
     * Sorted names, so the comparison does not depend on the order of the box.
     */
    private fun activeAreas() = ObjectBox.areaBox.all.filter { it.active }.map { it.name }.sorted()

    @Test
    fun theTickedAreasAreStoredOnBack() {
        ObjectBox.areaBox.put(listOf(Area("a", "Alpha"), Area("b", "Beta"), Area("c", "Gamma", active = true)))
        open()
        Host.waitFor { areaRows().size == 3 }
        // Each click toggles a checkbox. Alpha and Beta go on, and Gamma, stored as active, goes
        // off.
        areaRows().getValue("Alpha").performClick()
        areaRows().getValue("Beta").performClick()
        areaRows().getValue("Gamma").performClick()

        // The ticks are saved on back; nothing is asserted before it.
        activity.onBackPressed()

        assertEquals(listOf("Alpha", "Beta"), activeAreas())
        var listed: List<String>? = null
        // CalendarViewModel is expected to list only the active areas, here the two just ticked.
        CalendarViewModel().areasLiveData.observeForever { listed = it.map { area -> area.name } }
        Host.waitFor { listed != null }
        assertEquals(listOf("Alpha", "Beta"), listed)
    }

    @Test
    fun theTicksAreStoredAfterTheScreenIsRecreated() {
        ObjectBox.areaBox.put(listOf(Area("a", "Alpha"), Area("b", "Beta")))
        // recreate destroys and rebuilds the activity, so the tick lands on the new instance's
        // list.
        activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().recreate().get()
        Host.waitFor { areaRows().size == 2 }
        areaRows().getValue("Beta").performClick()

        activity.onBackPressed()

        assertEquals(listOf("Beta"), activeAreas())
    }

    @Test
    fun theTicksStayWhileTheAreaListChanges() {
        ObjectBox.areaBox.put(listOf(Area("b", "Beta"), Area("c", "Gamma"), Area("d", "Delta")))
        open()
        Host.waitFor { areaRows().size == 3 }
        areaRows().getValue("Delta").performClick()

        // The inserted names sort ahead of the ticked Delta and shift row positions. The tick must
        // stay with Delta, not with its old position.
        ObjectBox.areaBox.put(Area("a2", "Alpha"))
        Host.waitFor { areaRows().size == 4 }
        ObjectBox.areaBox.put(Area("a1", "Aardvark"))
        Host.waitFor { areaRows().size == 5 }

        // Every other row, new or old, must stay unchecked.
        assertEquals(mapOf("Aardvark" to false, "Alpha" to false, "Beta" to false, "Delta" to true, "Gamma" to false),
            areaRows().mapValues { it.value.isChecked })
        activity.onBackPressed()
        assertEquals(listOf("Delta"), activeAreas())
    }

    /**
     * Page index 1 holds the reminder controls, which exist only once the pager has created that
     * page.
     */
    private fun reminderPage() = activity.findViewById<ViewPager>(R.id.viewPager).let { pager ->
        pager.currentItem = 1
        Host.waitFor { activity.findViewById<Switch>(R.id.switchReminder) != null }
        activity.findViewById<Switch>(R.id.switchReminder) to activity.findViewById<TimePicker>(R.id.timePickerReminder)
    }

    @Test
    fun aReminderTimeIsStoredAndScheduledForItsNextTurn() {
        // Starts with the reminder off, so the click turns it on.
        Settings.withdrawalReminder = false
        open()
        val (switch, picker) = reminderPage()
        switch.performClick()
        picker.hour = 18
        picker.minute = 30

        activity.onBackPressed()

        assertEquals(Triple(true, 18, 30), Triple(Settings.withdrawalReminder, Settings.withdrawalReminderHour, Settings.withdrawalReminderMinute))
        val work = Host.uniqueWork("reminder").single()
        assertEquals(WorkInfo.State.ENQUEUED, work.state)
        // The expected next turn is today at 18:30 if that time is still ahead, else tomorrow. At
        // 19:00, for example, it is tomorrow at 18:30, 23.5 hours away.
        val now = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES)
        val next = now.withHour(18).withMinute(30).let { if (it.isAfter(now)) it else it.plusDays(1) }
        // The spec is read on a one-thread executor, because Room, which backs the work database,
        // rejects main-thread queries by default.
        val delay = Executors.newSingleThreadExecutor().submit<Long> {
            WorkManagerImpl.getInstance(Host.app).workDatabase.workSpecDao().getWorkSpec(work.id.toString())!!.initialDelay
        }.get()
        // Two minutes of slack cover the minute truncation and the time between scheduling and
        // this check.
        assertTrue("delay $delay", Math.abs(delay - Duration.between(now, next).toMillis()) <= 120_000)
    }

    @Test
    fun switchingTheReminderOffClearsItAndCancelsTheWork() {
        Settings.withdrawalReminder = true
        Settings.withdrawalReminderHour = 7
        Settings.withdrawalReminderMinute = 15
        // Schedules the reminder beforehand, so that its cancellation can be observed.
        ReminderWorker.set(Host.app)
        open()
        val (switch, picker) = reminderPage()
        assertTrue(switch.isChecked)
        assertEquals(7, picker.hour)

        switch.performClick()
        activity.onBackPressed()

        // Turning the switch off must also reset the hour and minute to NO_TIME.
        assertEquals(Triple(false, Settings.NO_TIME, Settings.NO_TIME),
            Triple(Settings.withdrawalReminder, Settings.withdrawalReminderHour, Settings.withdrawalReminderMinute))
        // The unique reminder work stays known to WorkManager, now in the CANCELLED state.
        assertEquals(WorkInfo.State.CANCELLED, Host.uniqueWork("reminder").single().state)
    }
}
