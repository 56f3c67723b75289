/*
 * Orders bills by updatedAtMs alone, serving as the innermost comparator in chains.
 */
package com.quarario.app.data

internal class BillUpdatedAtComparator : Comparator<RemoteBill> {
    override fun compare(o1: RemoteBill, o2: RemoteBill): Int = compareValues(o1.updatedAtMs, o2.updatedAtMs)
}
