/*
 * Orders bills by the wrapped comparator, falling back to billIdentity only when that comparator
 * reports a tie.
 */
package com.quarario.app.data

internal class BillIdentityComparator(
    private val previous: Comparator<RemoteBill>,
) : Comparator<RemoteBill> {
    override fun compare(o1: RemoteBill, o2: RemoteBill): Int {
        val base = previous.compare(o1, o2)
        if (base != 0) return base
        return compareValues(o1.billIdentity, o2.billIdentity)
    }
}
