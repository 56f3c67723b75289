/*
 * Pull reply carrying change records with an optional next cursor, server time and more-pages
 * flag.
 */
package com.quarario.app.data

data class StudentSyncPullResponse(
    val ok: Boolean,
    val changes: List<StudentChangeDto> = emptyList(),
    val nextSince: Long? = null,
    val serverTime: Long? = null,
    val hasMore: Boolean? = null,
    val message: String? = null
)
