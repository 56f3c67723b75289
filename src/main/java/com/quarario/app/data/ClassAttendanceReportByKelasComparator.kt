/*
 * Orders class attendance report items by kelas in ascending order.
 */
package com.quarario.app.data

private class ClassAttendanceReportByKelasComparator : Comparator<ClassAttendanceReportItem> {
    override fun compare(a: ClassAttendanceReportItem, b: ClassAttendanceReportItem): Int = compareValues(a.kelas, b.kelas)
}
