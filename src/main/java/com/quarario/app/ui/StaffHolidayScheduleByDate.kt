/*
 * Sorts holiday schedules by holidayDate in ascending natural order via compareValues; equal dates
 * return zero, leaving ties unbroken.
 */
package com.quarario.app.ui

import kotlin.comparisons.compareValues

class StaffHolidayScheduleByDate<T> : Comparator<com.quarario.app.data.StaffHolidaySchedule> {
    override fun compare(a: com.quarario.app.data.StaffHolidaySchedule, b: com.quarario.app.data.StaffHolidaySchedule): Int = compareValues(a.holidayDate, b.holidayDate)
}
