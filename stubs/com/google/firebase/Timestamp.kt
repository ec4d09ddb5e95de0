// Stand-in for com.google.firebase.Timestamp (part of firebase-firestore, which no registry here
// serves; firebase-common 20.0.0 has no Timestamp). See README, "Stand-ins".
package com.google.firebase

import java.util.Date

/**
 * Unlike Firebase's constructor, no range check here.
 */
class Timestamp(val seconds: Long, val nanoseconds: Int) {
    fun toDate(): Date = Date(seconds * 1000 + nanoseconds / 1_000_000)
}
