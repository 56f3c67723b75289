/*
 * Pairs an overall success flag with the set of IDs reported as synced.
 */
package com.quarario.app.data

data class PrayerAttendanceSyncResult(
    val success: Boolean,
    val syncedIds: Set<String>
)
