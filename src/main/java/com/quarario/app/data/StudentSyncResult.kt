/*
 * Counts of pushed, pulled and conflicting changes, plus the elapsed time in milliseconds.
 */
package com.quarario.app.data

data class StudentSyncResult(
    val pushed: Int,
    val pulled: Int,
    val conflicts: Int,
    val durationMs: Long
)
