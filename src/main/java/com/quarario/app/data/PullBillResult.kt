/*
 * Groups a page of RemoteBill records with a next cursor and a more-pages flag.
 */
package com.quarario.app.data

data class PullBillResult(
    val bills: List<RemoteBill>,
    val nextCursor: Long,
    val hasMore: Boolean
)
