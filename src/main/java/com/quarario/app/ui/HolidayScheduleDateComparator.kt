/*
 * Orders holiday schedules by ascending holiday date, using that field's natural ordering.
 */
package com.quarario.app.ui

import com.quarario.app.data.StaffHolidaySchedule

private class HolidayScheduleDateComparator<T> : Comparator<StaffHolidaySchedule> {
    override fun compare(a: StaffHolidaySchedule, b: StaffHolidaySchedule): Int {
        return compareValues(a.holidayDate, b.holidayDate)
    }
}
