/*
 * Shows a switch and a 24-hour time picker for a withdrawal reminder, backed by the values kept in
 * Settings. On creation the view is filled from stored settings, and one of two panels is moved
 * off screen at once. Toggling the switch then animates the picker and the set-reminder layout
 * between visible and off-screen positions. Toggling stores nothing: save must be called to write
 * the switch state and time to Settings and to set or cancel ReminderWorker.
 */
package com.quatezo.vcsnews.settings

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TimePicker
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.github.florent37.kotlin.pleaseanimate.please
import com.quatezo.vcsnews.R
import com.quatezo.vcsnews.tools.extensions.getHourCompat
import com.quatezo.vcsnews.tools.extensions.getMinuteCompat
import com.quatezo.vcsnews.tools.extensions.setHourCompat
import com.quatezo.vcsnews.tools.extensions.setMinuteCompat
import com.quatezo.vcsnews.tools.reminder.ReminderWorker

class ReminderFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_reminder, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Used only for the initial state; now() applies the moves at once, so the screen opens
        // already arranged instead of playing an animation.
        fun showReminderSettings(show: Boolean) {
            please {
                if (show) { // reminder on: move the set-reminder layout out of the way
                    animate(requireView().findViewById<ConstraintLayout>(R.id.layoutSetReminder)) {
                        invisible()
                        outOfScreen(Gravity.BOTTOM)
                    }
                } else { // reminder off: move the time picker out of the way
                    animate(requireView().findViewById<TimePicker>(R.id.timePickerReminder)) {
                        invisible()
                        outOfScreen(Gravity.RIGHT)
                    }
                }
            }.now()
        }

        requireView().findViewById<TimePicker>(R.id.timePickerReminder).setIs24HourView(true)

        // A reminder counts as set only if the flag is on and neither hour nor minute is NO_TIME;
        // for example, flag true with hour -1 falls to the else branch, so the switch shows off
        // and the picker is hidden.
        if (Settings.withdrawalReminder && Settings.withdrawalReminderHour != Settings.NO_TIME && Settings.withdrawalReminderMinute != Settings.NO_TIME) {
            requireView().findViewById<Switch>(R.id.switchReminder).isChecked = true
            requireView().findViewById<TimePicker>(R.id.timePickerReminder).setHourCompat(Settings.withdrawalReminderHour)
            requireView().findViewById<TimePicker>(R.id.timePickerReminder).setMinuteCompat(Settings.withdrawalReminderMinute)
            showReminderSettings(true)
        } else {
            requireView().findViewById<Switch>(R.id.switchReminder).isChecked = false
            showReminderSettings(false)
        }

        // The listener is attached after the switch was set from storage, so the isChecked
        // assignments above do not run this animation.
        requireView().findViewById<Switch>(R.id.switchReminder)
            .setOnCheckedChangeListener { _, isChecked ->
                please(370) {
                    // Each toggle returns one panel to its original position and sends the other
                    // off screen, the picker to the right and the layout to the bottom; start()
                    // plays this as an animation, unlike the now() used at setup.
                    if (isChecked) {
                        animate(requireView().findViewById<TimePicker>(R.id.timePickerReminder)) {
                            visible()
                            originalPosition()
                        }
                        animate(requireView().findViewById<ConstraintLayout>(R.id.layoutSetReminder)) {
                            invisible()
                            outOfScreen(Gravity.BOTTOM)
                        }
                    } else {
                        animate(requireView().findViewById<ConstraintLayout>(R.id.layoutSetReminder)) {
                            visible()
                            originalPosition()
                        }
                        animate(requireView().findViewById<TimePicker>(R.id.timePickerReminder)) {
                            invisible()
                            outOfScreen(Gravity.RIGHT)
                        }
                    }
                }.start()
            }
    }

    /**
     * When checked, stores the picker's hour and minute; when unchecked, resets both to NO_TIME so
     * the restore check in onViewCreated finds no reminder. Uses requireView, so it may only be
     * called while the fragment's view exists.
     */
    fun save() {
        if (requireView().findViewById<Switch>(R.id.switchReminder).isChecked) {
            Settings.withdrawalReminder = true
            Settings.withdrawalReminderHour = requireView().findViewById<TimePicker>(R.id.timePickerReminder).getHourCompat()
            Settings.withdrawalReminderMinute = requireView().findViewById<TimePicker>(R.id.timePickerReminder).getMinuteCompat()
            ReminderWorker.set(requireContext())
        } else {
            Settings.withdrawalReminder = false
            Settings.withdrawalReminderHour = Settings.NO_TIME
            Settings.withdrawalReminderMinute = Settings.NO_TIME
            ReminderWorker.cancel(requireContext())
        }
    }
}
