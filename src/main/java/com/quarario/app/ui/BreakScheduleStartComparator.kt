/*
 * Orders break schedules by ascending break start time, using that field's natural ordering.
 */
package com.quarario.app.ui

import com.quarario.app.data.StaffBreakSchedule

private class BreakScheduleStartComparator<T> : Comparator<StaffBreakSchedule> {
    override fun compare(a: StaffBreakSchedule, b: StaffBreakSchedule): Int {
        return compareValues(a.breakStartTime, b.breakStartTime)
    }
}
