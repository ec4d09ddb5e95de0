package com.quatezo.vcsnews

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import com.quatezo.vcsnews.tools.sync.SyncWorker
import java.io.File
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command, not a test (surefire leaves it out unless asked for by name): runs
 * the app as Android would. Robolectric creates MyApplication from the manifest; Host.start does
 * what the manifest's providers do; then the launcher activity and each activity that it starts
 * run, with the main looper and the enqueued sync, and the screen is written to a PNG.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @After
    fun tearDown() = Host.stop()

    @Test
    fun start() {
        Host.start(System.getProperty("firestore.data"))
        // Begins at the manifest's launcher activity, as the home screen would.
        var intent = Host.app.packageManager.getLaunchIntentForPackage(Host.app.packageName)
        var activity: Activity? = null
        // Each round runs the activity just started. The loop ends when none starts another, and
        // the last one's screen is drawn.
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(type, intent).setup().get()
            // Waits for the sync to finish, failed or not, before looking for the next activity.
            // With no such work, all holds at once.
            Host.waitFor { Host.uniqueWork(SyncWorker.SYNC_TAG).all { it.state.isFinished } }
            intent = shadowOf(Host.app).nextStartedActivity
        }
        val screen = activity!!.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        // The start.screen property, by default target/screen.png relative to the working
        // directory.
        val file = File(System.getProperty("start.screen", "target/screen.png")).absoluteFile
        // PNG is lossless and ignores the quality of 100.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Sync: ${Host.uniqueWork(SyncWorker.SYNC_TAG).map { it.state }}; screen: $file")
    }
}
