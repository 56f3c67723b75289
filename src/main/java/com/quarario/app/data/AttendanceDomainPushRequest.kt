/*
 * Batch of domain changes sent for one school in a single push.
 */
package com.quarario.app.data

data class AttendanceDomainPushRequest(
    val schoolId: String,
    val changes: List<AttendanceDomainChange>
)
