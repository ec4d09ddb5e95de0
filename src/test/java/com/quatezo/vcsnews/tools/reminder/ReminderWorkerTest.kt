/*
 * Runs ReminderWorker once through WorkManager, after storing one PAPER retire item and two areas,
 * and reads the notifications it posted. Only the first area is active. The day, hour, frequency
 * and start given to remind decide whether a collection falls today or tomorrow. The inactive Beta
 * area always has a collection tomorrow, so any notification must come from the active area. Each
 * run must also leave the unique reminder work enqueued for its next turn.
 */
package com.quatezo.vcsnews.tools.reminder

import android.app.Notification
import android.app.NotificationManager
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.quatezo.vcsnews.Host
import com.quatezo.vcsnews.R
import com.quatezo.vcsnews.data.Area
import com.quatezo.vcsnews.data.CalendarItem
import com.quatezo.vcsnews.data.ObjectBox
import com.quatezo.vcsnews.data.RetireItem
import com.quatezo.vcsnews.main.MainActivity
import com.quatezo.vcsnews.settings.Settings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime

@RunWith(RobolectricTestRunner::class)
class ReminderWorkerTest {

    /**
     * Fixed when the test instance is created. It builds each schedule and serves as the reference
     * for today and tomorrow.
     */
    private val today = LocalDate.now()

    @Before
    fun setUp() {
        Host.start()
        Settings.withdrawalReminder = true
        Settings.withdrawalReminderHour = 19
        Settings.withdrawalReminderMinute = 0
    }

    @After
    fun tearDown() = Host.stop()

    /** Runs the worker as its scheduled turn would: the notifications that it posted. */
    private fun remind(day: LocalDate, hour: Int, freq: Int = 1, start: LocalDate? = null): List<Notification> {
        // hour is the collection hour of the retire item. freq defaults to 1, every week, and
        // start defaults to null.
        ObjectBox.retireItemBox.put(RetireItem("r", freq, start, hour, RetireItem.Type.PAPER))
        ObjectBox.areaBox.put(listOf(
            Area("a", "Alpha", active = true).apply { calendarItems.add(CalendarItem("a", day.dayOfWeek, "r")) },
            Area("b", "Beta").apply { calendarItems.add(CalendarItem("b", today.plusDays(1).dayOfWeek, "r")) }
        ))
        val run = OneTimeWorkRequest.from(ReminderWorker::class.java)
        WorkManager.getInstance(Host.app).enqueue(run)
        // getWorkInfoById returns a future; get blocks until WorkManager reports the state.
        Host.waitFor { WorkManager.getInstance(Host.app).getWorkInfoById(run.id).get().state.isFinished }
        // After its run, the worker must have scheduled its next turn under the unique name.
        assertEquals(WorkInfo.State.ENQUEUED, Host.uniqueWork("reminder").single().state)
        return shadowOf(Host.app.getSystemService(NotificationManager::class.java)).allNotifications
    }

    @Test
    fun aCollectionTomorrowIsRemindedAndTheNotificationOpensTheApp() {
        val notification = remind(today.plusDays(1), 6).single()

        assertEquals(Host.app.getString(R.string.remember_retires), notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(Host.app.getString(R.string.remember_retires_tomorrow), notification.extras.getString(Notification.EXTRA_TEXT))
        // The notification must use this channel and open MainActivity when tapped.
        assertEquals("not_ret_ch", notification.channelId)
        assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun aCollectionLaterTodayGivesTheTodayText() {
        val texts = remind(today, 23).map { it.extras.getString(Notification.EXTRA_TEXT) }
        // A 23:00 collection is reminded only while the current hour is before 23; after that,
        // nothing is posted.
        val expected = if (LocalDateTime.now().hour < 23) listOf(Host.app.getString(R.string.remember_retires_today)) else emptyList()
        assertEquals(expected, texts)
    }

    @Test
    fun nothingTodayOrTomorrowPostsNothing() {
        // A collection two days ahead falls outside both today and tomorrow.
        assertEquals(emptyList<Notification>(), remind(today.plusDays(2), 6))
    }

    @Test
    fun aFortnightlyCollectionInItsOffWeekPostsNothing() {
        // With freq 2 and a start one week before tomorrow, tomorrow lies one week after the
        // start, which is the off week.
        assertEquals(emptyList<Notification>(), remind(today.plusDays(1), 6, freq = 2, start = today.plusDays(1).minusWeeks(1)))
    }
}
