/*
 * Carries one sync conflict: local and server ids, a reason, and both update times.
 */
package com.quarario.app.data

data class ConflictDto(
    val localId: String,
    val serverId: String,
    val reason: String,
    val serverUpdatedAt: Long,
    val clientUpdatedAt: Long
)
