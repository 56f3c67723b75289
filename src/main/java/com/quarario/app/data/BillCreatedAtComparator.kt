/*
 * Breaks ties left by the wrapped comparator by comparing createdAt, so several comparators can be
 * chained.
 */
package com.quarario.app.data

internal class BillCreatedAtComparator(
    private val previous: Comparator<RemoteBill>,
) : Comparator<RemoteBill> {
    override fun compare(o1: RemoteBill, o2: RemoteBill): Int {
        val base = previous.compare(o1, o2)
        if (base != 0) return base
        return compareValues(o1.createdAt, o2.createdAt)
    }
}
