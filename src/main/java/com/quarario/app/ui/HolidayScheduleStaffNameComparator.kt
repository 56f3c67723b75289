/*
 * Breaks ties left by an earlier holiday-schedule comparator by comparing staff names.
 */
package com.quarario.app.ui

import com.quarario.app.data.StaffHolidaySchedule

private class HolidayScheduleStaffNameComparator<T>(
    private val previousComparator: Comparator<StaffHolidaySchedule>
) : Comparator<StaffHolidaySchedule> {
    override fun compare(a: StaffHolidaySchedule, b: StaffHolidaySchedule): Int {
        val previous = previousComparator.compare(a, b)
        if (previous != 0) return previous
        // Lowercasing both names makes the order ignore case, so "amy" sorts before "Ben" rather
        // than after it.
        return compareValues(a.staffName.lowercase(), b.staffName.lowercase())
    }
}
