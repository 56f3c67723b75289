/*
 * Builds a comparator that orders holiday schedules by holiday date, earliest first.
 */
package com.quarario.app.ui

import com.quarario.app.data.StaffHolidaySchedule

import java.util.Comparator

internal fun FinanceViewModel.updateHomeStaffHolidayScheduleCompareBy(): Comparator<StaffHolidaySchedule> {
    return compareBy<StaffHolidaySchedule> { it.holidayDate }
}
