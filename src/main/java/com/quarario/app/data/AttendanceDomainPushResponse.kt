/*
 * Result of one push: success flag, mappings and conflicts (both empty unless sent), nullable
 * message and server time.
 */
package com.quarario.app.data

data class AttendanceDomainPushResponse(
    val ok: Boolean,
    val mappings: List<AttendanceDomainMapping> = emptyList(),
    val conflicts: List<AttendanceDomainConflict> = emptyList(),
    val message: String? = null,
    val serverTime: Long? = null
)
