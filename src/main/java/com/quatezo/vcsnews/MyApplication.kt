/*
 * Prepares app-wide services once when the process starts: preferences, the ObjectBox store, the
 * date-time backport, and logging through a tree that sends messages to the system log.
 */
package com.quatezo.vcsnews

import android.app.Application
import android.util.Log
import com.chibatching.kotpref.Kotpref
import com.jakewharton.threetenabp.AndroidThreeTen
import com.quatezo.vcsnews.data.ObjectBox
import timber.log.Timber

class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()

        Kotpref.init(applicationContext)

        ObjectBox.init(applicationContext)

        // JSR-310 backport for Java 8 date and time API for Android
        AndroidThreeTen.init(this)

        // logging
        Timber.plant(CrashReportingTree())
    }

    private class CrashReportingTree : Timber.Tree() {

        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            // Verbose and debug messages are dropped, so only info priority and above reach the
            // system log.
            if (priority == Log.VERBOSE || priority == Log.DEBUG) {
                return
            }

            try {
                // An out-of-memory error while writing is swallowed, so that message is lost
                // instead of crashing the app.
                Log.println(priority, tag, message)
            } catch (e: OutOfMemoryError) {
                // ignore
            }
        }
    }
}
