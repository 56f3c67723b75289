/*
 * Renders the per-student report section from whatever list the held State currently contains.
 */
package com.quarario.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.quarario.app.data.StudentAttendanceReportItem

internal class AttendanceStudentReportsItem(private val studentReports: State<List<StudentAttendanceReportItem>>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Reading value during composition subscribes this item, so a new list causes it to
        // recompose.
        ReportSectionPerStudent(items = studentReports.value)
    }
}
