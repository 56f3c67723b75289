/*
 * A comparator that wraps another comparator and breaks its ties by staff name.
 */
package com.quarario.app.ui

import com.quarario.app.data.StaffHolidaySchedule
import java.util.Locale

class StaffHolidayScheduleNameComparator<T>(
    private val thisThenBy: Comparator<T>
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val base = thisThenBy.compare(a, b)
        if (base != 0) return base
        // Ties fall back to a case-insensitive comparison of the staff names.
        val aName = (a as StaffHolidaySchedule).staffName.lowercase(Locale.ROOT)
        val bName = (b as StaffHolidaySchedule).staffName.lowercase(Locale.ROOT)
        return compareValues(aName, bName)
    }
}
