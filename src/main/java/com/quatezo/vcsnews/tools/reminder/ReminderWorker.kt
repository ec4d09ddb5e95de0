/*
 * Posts a reminder when a retire is due later today or at any time tomorrow in an active area, and
 * schedules itself through WorkManager. The companion's set queues one unique run at the hour and
 * minute held in Settings, or cancels it when the reminder is off. Each run reads areas and retire
 * items from ObjectBox, posts at most one notification, then calls set again to queue the next
 * day's run.
 */
package com.quatezo.vcsnews.tools.reminder

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import com.quatezo.vcsnews.R
import com.quatezo.vcsnews.data.Area
import com.quatezo.vcsnews.data.Area_
import com.quatezo.vcsnews.data.ObjectBox
import com.quatezo.vcsnews.data.RetireItem_
import com.quatezo.vcsnews.main.MainActivity
import com.quatezo.vcsnews.settings.Settings

import io.objectbox.kotlin.query
import io.objectbox.query.QueryBuilder.StringOrder

import java.util.concurrent.TimeUnit

import org.threeten.bp.Duration
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.temporal.ChronoUnit

import timber.log.Timber

class ReminderWorker(appContext: Context, workerParams: WorkerParameters) : CoroutineWorker(appContext, workerParams) {
    override suspend fun doWork(): Result {
        val box = ObjectBox.retireItemBox

        // Goes through the area's calendar items for the weekday of day and looks up each one's
        // retire item by firebaseId. Returns true at the first item that is due on day and, if
        // time is given, starts strictly after that time.
        fun isRetireDue(area: Area, day: LocalDate, time: LocalDateTime? = null): Boolean {
            area.calendarItems
                .filter { it.dayOfWeek == day.dayOfWeek }
                .forEach { calendarItem ->
                    val retireItem = box.query {
                        // The !! needs every calendar item to point at an existing retire item;
                        // otherwise the run ends with an exception before set is reached.
                        equal(RetireItem_.firebaseId, calendarItem.retireItemId, StringOrder.CASE_SENSITIVE)
                    }.findUnique()!!
                    // The item counts on the days that the calendar lists it.
                    if (retireItem.isDueOn(day)) {
                        // The start is the item's time taken as the hour, with minute 0. With time
                        // 19:30 and hour 20, 20:00 lies after it and counts, while hour 19, or a
                        // time of 20:00, does not.
                        if (time == null || !day.atTime(retireItem.time, 0).isBefore(time) && !day.atTime(retireItem.time, 0).isEqual(time)) {
                            return true
                        }
                    }
                }
            return false
        }

        val nowTime = LocalDateTime.now()
        val nowDate = LocalDate.now()
        val areas = ObjectBox.areaBox.query {
            equal(Area_.active, true)
        }.find()
        // Today passes the current time so that only retires still ahead count; tomorrow passes
        // none, so any due item counts.
        val dueToday = areas.any { isRetireDue(it, nowDate, nowTime) }
        val dueTomorrow =
            areas.any { isRetireDue(it, nowDate.plusDays(1)) }

        if (dueTomorrow || dueToday) {
            val context = applicationContext
            // The block runs only when at least one flag is set, so tomorrow is the only case left
            // for the else branch.
            val displayText = when {
                dueToday && dueTomorrow -> context.getString(R.string.remember_retires_today_tomorrow)
                dueToday -> context.getString(R.string.remember_retires_today)
                else -> context.getString(R.string.remember_retires_tomorrow)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createNotificationChannel(context)
            }
            val openMainIntent = Intent(context, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            val pendingIntent = PendingIntent.getActivity(context, 0, openMainIntent, 0)

            with(NotificationManagerCompat.from(context)) {
                // The channel id must match the one created in createNotificationChannel.
                val builder = NotificationCompat.Builder(context, "not_ret_ch")
                    .setContentTitle(context.getString(R.string.remember_retires))
                    .setContentText(displayText)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setDefaults(NotificationCompat.DEFAULT_ALL) // supports until Oreo(API 26)
                builder.priority =
                    NotificationCompat.PRIORITY_HIGH // supports for Android version bellow Oreo(API 26)
                // The fixed id 2 means a newer reminder replaces one that is still shown.
                notify(2, builder.build())
            }
        }

        set(applicationContext)
        // Success is returned whether or not anything was posted, since the next run has already
        // been queued by set.
        return Result.success()
    }

    private fun createNotificationChannel(context: Context) {
        val manager = context.getSystemService(NotificationManager::class.java)
        // The channel is created only once; later runs leave an existing channel as it is.
        if (manager != null && manager.getNotificationChannel("not_ret_ch") == null) {
            val name = context.getString(R.string.next_retires_channel_name)
            val description = context.getString(R.string.next_retires_channel_description)
            val channel = NotificationChannel(
                "not_ret_ch", name, NotificationManager.IMPORTANCE_HIGH
            )
            channel.description = description
            manager.createNotificationChannel(channel)
        }
    }

    companion object {
        private const val REMINDER_WORK_NAME = "reminder"

        fun set(context: Context) {
            Timber.d("Set reminder")
            if (!Settings.withdrawalReminder) {
                cancel(context)
                return
            }
            // Truncating to minutes makes the delay whole minutes up to the chosen time. At 09:15
            // with 08:00 set, runAt moves to tomorrow and the delay is 81900 s; at 07:00 it is
            // 3600 s.
            val now = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES)
            var runAt =
                now.withHour(Settings.withdrawalReminderHour).withMinute(Settings.withdrawalReminderMinute)
            // Equal counts as past, so a run that fires in its own minute queues the next day
            // instead of an immediate repeat.
            if (now.isEqual(runAt) || now.isAfter(runAt)) runAt = runAt.plusDays(1)
            val diff = Duration.between(now, runAt)
            Timber.d("runAt=${diff.seconds}s")
            val reminderRequest =
                    OneTimeWorkRequestBuilder<ReminderWorker>().setInitialDelay(diff.seconds, TimeUnit.SECONDS)
                            .build()
            // REPLACE drops any pending run, so calling set after a settings change reschedules
            // the reminder instead of adding a second one.
            WorkManager.getInstance(context)
                .enqueueUniqueWork(REMINDER_WORK_NAME, ExistingWorkPolicy.REPLACE, reminderRequest)
        }

        fun cancel(context: Context) {
            Timber.d("Cancel reminder")
            WorkManager.getInstance(context).cancelUniqueWork(REMINDER_WORK_NAME)
        }
    }
}
