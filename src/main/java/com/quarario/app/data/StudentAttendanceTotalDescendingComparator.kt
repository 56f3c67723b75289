/*
 * Orders student attendance items by total, from highest to lowest.
 */
package com.quarario.app.data

private class StudentAttendanceTotalDescendingComparator : Comparator<StudentAttendanceReportItem> {
    override fun compare(a: StudentAttendanceReportItem, b: StudentAttendanceReportItem): Int = compareValues(b.total, a.total)
}
