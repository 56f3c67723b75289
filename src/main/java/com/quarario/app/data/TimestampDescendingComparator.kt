/*
 * Orders transaction records newest first by timestamp.
 */
package com.quarario.app.data

import java.util.Comparator
import kotlin.comparisons.compareValues

private class TimestampDescendingComparator : Comparator<TransactionRecord> {
    override fun compare(left: TransactionRecord, right: TransactionRecord): Int {
        // Swapped arguments make larger timestamps sort first, so 200 precedes 100.
        return compareValues(right.timestamp, left.timestamp)
    }
}
