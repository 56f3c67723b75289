/*
 * Breaks ties left by an earlier break-schedule comparator by comparing staff names.
 */
package com.quarario.app.ui

import com.quarario.app.data.StaffBreakSchedule

private class BreakScheduleStaffNameComparator<T>(
    private val previousComparator: Comparator<StaffBreakSchedule>
) : Comparator<StaffBreakSchedule> {
    override fun compare(a: StaffBreakSchedule, b: StaffBreakSchedule): Int {
        val previous = previousComparator.compare(a, b)
        if (previous != 0) return previous
        // Both names are lowercased first, so case is ignored: "amy" sorts before "Ben".
        return compareValues(a.staffName.lowercase(), b.staffName.lowercase())
    }
}
