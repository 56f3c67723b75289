/*
 * Binds one row, so each String passed in goes to markAttendance with that row's studentId.
 */
package com.quarario.app.ui

internal class MarkAttendanceAction(
    private val viewModel: AttendanceViewModel,
    private val row: KbmAttendanceItemUi,
) : (String) -> Unit {
    override fun invoke(it: String) {
        viewModel.markAttendance(row.studentId, it)
    }
}
