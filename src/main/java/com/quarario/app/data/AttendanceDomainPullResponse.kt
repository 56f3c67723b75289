/*
 * Result of one domain pull: success flag, changes (empty unless sent), and nullable nextSince,
 * hasMore, message and serverTime.
 */
package com.quarario.app.data

data class AttendanceDomainPullResponse(
    val ok: Boolean,
    val changes: List<AttendanceDomainChange> = emptyList(),
    val nextSince: Long? = null,
    val hasMore: Boolean? = null,
    val message: String? = null,
    val serverTime: Long? = null
)
