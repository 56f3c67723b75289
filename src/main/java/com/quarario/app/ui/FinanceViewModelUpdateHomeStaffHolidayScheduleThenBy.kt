/*
 * Wraps a given comparator so that ties are broken by staff name, ignoring case.
 */
package com.quarario.app.ui

import com.quarario.app.data.StaffHolidaySchedule

import java.util.Comparator

internal fun FinanceViewModel.updateHomeStaffHolidayScheduleThenBy(comparator: Comparator<StaffHolidaySchedule>): Comparator<StaffHolidaySchedule> {
    return Comparator { left, right ->
        val base = comparator.compare(left, right)
        // The name comparison runs only when the base comparator returns zero, so its order always
        // comes first.
        if (base != 0) base else
            left.staffName.lowercase().compareTo(right.staffName.lowercase())
    }
}
