/*
 * Holds app preferences as Kotpref-delegated properties that persist across launches; NO_TIME
 * marks an unset reminder hour or minute.
 */
package com.quatezo.vcsnews.settings

import com.chibatching.kotpref.KotprefModel

object Settings : KotprefModel() {
    const val NO_TIME = -1

    var firstRun by booleanPref(default = true)

    var withdrawalReminder by booleanPref(default = false)
    var withdrawalReminderHour by intPref(default = NO_TIME)
    var withdrawalReminderMinute by intPref(default = NO_TIME)
}
