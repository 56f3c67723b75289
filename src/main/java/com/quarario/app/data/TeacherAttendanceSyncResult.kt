/*
 * Reports a sync outcome with the reported ids; the set drops duplicates.
 */
package com.quarario.app.data

data class TeacherAttendanceSyncResult(
    val success: Boolean,
    val syncedIds: Set<String>
)
