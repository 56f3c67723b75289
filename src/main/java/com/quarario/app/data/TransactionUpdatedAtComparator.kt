/*
 * Orders transactions by updatedAtMs only, suiting the innermost link of a chain.
 */
package com.quarario.app.data

internal class TransactionUpdatedAtComparator : Comparator<RemoteTransaction> {
    override fun compare(o1: RemoteTransaction, o2: RemoteTransaction): Int = compareValues(o1.updatedAtMs, o2.updatedAtMs)
}
