// Stand-in for com.github.florent37:kotlinpleaseanimate (not served by any registry here): shows,
// hides and moves the views for real. See README, "Stand-ins".
package com.github.florent37.kotlin.pleaseanimate

import android.view.Gravity
import android.view.View

fun please(duration: Long = 300, block: PleaseAnim.() -> Unit) = PleaseAnim(duration).apply(block)

class PleaseAnim internal constructor(private val duration: Long) {
    private val expectations = mutableListOf<Expectations>()

    fun animate(view: View, block: Expectations.() -> Unit) {
        expectations += Expectations(view).apply(block)
    }

    /** Moves the views to their expected state over the duration. */
    fun start() = expectations.forEach { it.apply(duration) }

    /** Puts the views in their expected state at once. */
    fun now() = expectations.forEach { it.apply(0) }
}

class Expectations internal constructor(private val view: View) {
    private var visible: Boolean? = null
    private var translationX = view.translationX
    private var translationY = view.translationY

    fun visible() {
        visible = true
    }

    fun invisible() {
        visible = false
    }

    /** Just outside the screen on the side the gravity names. */
    fun outOfScreen(gravity: Int) {
        val metrics = view.resources.displayMetrics
        when (gravity) {
            Gravity.LEFT, Gravity.START -> translationX = -metrics.widthPixels.toFloat()
            Gravity.RIGHT, Gravity.END -> translationX = metrics.widthPixels.toFloat()
            Gravity.TOP -> translationY = -metrics.heightPixels.toFloat()
            Gravity.BOTTOM -> translationY = metrics.heightPixels.toFloat()
        }
    }

    fun originalPosition() {
        translationX = 0f
        translationY = 0f
    }

    internal fun apply(duration: Long) {
        view.animate().cancel()
        if (visible == true) view.visibility = View.VISIBLE
        val alpha = if (visible == false) 0f else if (visible == true) 1f else view.alpha
        val end = Runnable { if (visible == false) view.visibility = View.INVISIBLE }
        if (duration == 0L) {
            view.translationX = translationX
            view.translationY = translationY
            view.alpha = alpha
            end.run()
        } else {
            view.animate().translationX(translationX).translationY(translationY).alpha(alpha)
                .setDuration(duration).withEndAction(end)
        }
    }
}
