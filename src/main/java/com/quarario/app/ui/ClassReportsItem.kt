/*
 * Lazy-list entry that reads the per-class attendance report list out of its State through
 * classReportsOf and shows it in ReportSectionPerClass.
 */
package com.quarario.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.quarario.app.data.ClassAttendanceReportItem

internal class ClassReportsItem(
    private val classReports: State<List<ClassAttendanceReportItem>>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        ReportSectionPerClass(reports = classReportsOf(classReports))
    }
}
