/*
 * Builds a comparator that orders break schedules by break start time, earliest first.
 */
package com.quarario.app.ui

import com.quarario.app.data.StaffBreakSchedule

import java.util.Comparator

internal fun FinanceViewModel.updateHomeStaffBreakScheduleCompareBy(): Comparator<StaffBreakSchedule> {
    return compareBy<StaffBreakSchedule> { it.breakStartTime }
}
