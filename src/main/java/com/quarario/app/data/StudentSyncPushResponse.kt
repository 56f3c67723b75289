/*
 * Push reply: success flag, local-to-server id mappings, conflict records and an optional message.
 */
package com.quarario.app.data

data class StudentSyncPushResponse(
    val ok: Boolean,
    val mappings: List<LocalServerMappingDto> = emptyList(),
    val conflicts: List<ConflictDto> = emptyList(),
    val message: String? = null
)
