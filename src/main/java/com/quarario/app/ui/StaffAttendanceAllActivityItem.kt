/*
 * Renders the all-activity section of a lazy list as one item by handing the first sectionLimit
 * records, the formatter and the delete options to AttendanceRecordSection. Because
 * sectionLimit.value is read during composition, IncreaseSectionLimitAction raising it by 50
 * recomposes this item with more rows.
 */
package com.quarario.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.quarario.app.R
import com.quarario.app.data.TeacherAttendanceRecord
import java.time.format.DateTimeFormatter

/**
 * Shows all user activity records, limited to the current section limit.
 */
internal class StaffAttendanceAllActivityItem(
    private val allUserActivityRecords: List<TeacherAttendanceRecord>,
    private val dateLabelFormatter: DateTimeFormatter,
    private val canDeleteAttendance: Boolean,
    private val onDeleteAttendance: (String) -> Unit,
    private val sectionLimit: MutableState<Int>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(self: LazyItemScope) {
        val title = stringResource(R.string.staff_attendance_all_activity_title)
        // take returns the whole list when the limit exceeds its size, so 30 records with a limit
        // of 50 show all 30.
        val displayed = allUserActivityRecords.take(sectionLimit.value)
        AttendanceRecordSection(
            title,
            displayed,
            dateLabelFormatter,
            canDeleteAttendance,
            onDeleteAttendance,
            true
        )
    }
}
