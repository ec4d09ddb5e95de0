/*
 * Small Kotlin extensions shared by the screens: view visibility, clearing text, converting a
 * location, stripping accents, toasts, bottom sheet toggling and arrow rotation, TimePicker access
 * across API levels, a search-bar text listener, and a coroutine bridge for Play services Tasks.
 * None holds state of its own. setOpenCloseAnimation and setOnTextChangedListener add listeners,
 * so calling either twice stacks two.
 */
package com.quatezo.vcsnews.tools.extensions

import android.location.Location
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TimePicker
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.mancj.materialsearchbar.MaterialSearchBar
import java.text.Normalizer
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

fun Any?.isNull() = this == null

/**
 * GONE rather than INVISIBLE: the view leaves the layout and takes no space.
 */
fun View.hide() {
    visibility = View.GONE
}

fun View.show() {
    visibility = View.VISIBLE
}

/**
 * The safe call skips the clear when the platform getter returns null.
 */
fun EditText.clear() {
    text?.clear()
}

fun Location.toLatLng() = LatLng(latitude, longitude)

/**
 * "Città" → "Citta": the string decomposed, without its combining marks.
 */
fun String.unaccent(): String =
    Normalizer.normalize(this, Normalizer.Form.NFD).replace(Regex("\\p{Mn}+"), "")

/**
 * Once compiled, this extension has the same JVM signature as showErrorToast(Fragment, Int) below,
 * so it needs its own JVM name.
 */
@JvmName("showFragmentErrorToast")
fun Fragment.showErrorToast(resId: Int) = showErrorToast(this, resId)

/**
 * requireContext throws when the fragment is not attached, so these toasts must be shown while it
 * is.
 */
fun showErrorToast(fragment: Fragment, resId: Int) {
    Toast.makeText(fragment.requireContext(), resId, Toast.LENGTH_LONG).show()
}

fun showSuccessToast(fragment: Fragment, resId: Int) {
    Toast.makeText(fragment.requireContext(), resId, Toast.LENGTH_SHORT).show()
}

/**
 * A tap on the view opens the sheet, or closes it when it is open.
 */
fun BottomSheetBehavior<*>.setOpenCloseOnClick(view: View) {
    view.setOnClickListener {
        // Every state other than expanded goes to expanded, including a sheet caught while
        // dragging or settling.
        state = if (state == BottomSheetBehavior.STATE_EXPANDED) BottomSheetBehavior.STATE_COLLAPSED
        else BottomSheetBehavior.STATE_EXPANDED
    }
}

/**
 * The view turns half a circle as the sheet slides from collapsed to expanded.
 */
fun BottomSheetBehavior<*>.setOpenCloseAnimation(view: View) {
    addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {}

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            // slideOffset runs from 0 when collapsed to 1 when expanded, so 0.5 turns the view 90
            // degrees.
            view.rotation = 180 * slideOffset
        }
    })
}

/**
 * The hour and minute properties date from API 23 (M); older devices use the deprecated
 * currentHour and currentMinute.
 */
@Suppress("DEPRECATION")
fun TimePicker.getHourCompat(): Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) hour else currentHour

@Suppress("DEPRECATION")
fun TimePicker.getMinuteCompat(): Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) minute else currentMinute

@Suppress("DEPRECATION")
fun TimePicker.setHourCompat(hour: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) this.hour = hour else currentHour = hour
}

@Suppress("DEPRECATION")
fun TimePicker.setMinuteCompat(minute: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) this.minute = minute else currentMinute = minute
}

fun MaterialSearchBar.setOnTextChangedListener(listener: (String) -> Unit) {
    addTextChangeListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            // Runs after every edit with the full current text, an empty string included when the
            // bar is cleared.
            listener(s.toString())
        }
    })
}

/**
 * Suspends until the task completes: its result, or its exception thrown. The listener runs on
 * the completing thread, so a worker never waits on the main looper.
 */
suspend fun <T> Task<T>.await(): T = suspendCancellableCoroutine { continuation ->
    addOnCompleteListener({ it.run() }) { task ->
        when {
            // Checked before the exception, so a cancelled task ends the wait as a cancellation of
            // the awaiting coroutine rather than as an error.
            task.isCanceled -> continuation.cancel(CancellationException("Task $task was cancelled"))
            // The result is read only when the task was neither cancelled nor failed, because
            // getResult throws on a failed task.
            task.exception != null -> continuation.resumeWithException(task.exception!!)
            else -> continuation.resume(task.result)
        }
    }
}
