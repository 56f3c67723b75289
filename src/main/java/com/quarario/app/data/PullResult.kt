/*
 * Groups RemoteTransaction records with a next cursor, a more-pages flag and a reset timestamp in
 * milliseconds.
 */
package com.quarario.app.data

data class PullResult(
    val transactions: List<RemoteTransaction>,
    val nextCursor: Long,
    val hasMore: Boolean,
    val resetAtMs: Long
)
