/*
 * Sorts break schedules by breakStartTime in ascending natural order via compareValues, with no
 * tie-breaker of its own.
 */
package com.quarario.app.ui

import kotlin.comparisons.compareValues

class StaffBreakScheduleByStartTime<T> : Comparator<com.quarario.app.data.StaffBreakSchedule> {
    override fun compare(a: com.quarario.app.data.StaffBreakSchedule, b: com.quarario.app.data.StaffBreakSchedule): Int = compareValues(a.breakStartTime, b.breakStartTime)
}
