/*
 * Compares transactions with the wrapped comparator and uses timestamp only to break its ties, so
 * comparators can be chained.
 */
package com.quarario.app.data

internal class TransactionTimestampComparator(
    private val previous: Comparator<RemoteTransaction>,
) : Comparator<RemoteTransaction> {
    override fun compare(o1: RemoteTransaction, o2: RemoteTransaction): Int {
        val base = previous.compare(o1, o2)
        if (base != 0) return base
        return compareValues(o1.timestamp, o2.timestamp)
    }
}
