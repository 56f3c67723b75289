/*
 * Pairs a timestamp with a local id, stored per month.
 */
package com.quarario.app.data

internal data class SyncCursor(
    val timestamp: Long,
    val localId: Long
)
