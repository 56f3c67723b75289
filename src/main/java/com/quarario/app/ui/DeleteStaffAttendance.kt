/*
 * Passes one attendance id straight to the view model's staff attendance delete as a callback.
 */
package com.quarario.app.ui

internal class DeleteStaffAttendance(private val viewModel: FinanceViewModel) : (String) -> Unit {
    override fun invoke(attendanceId: String) {
        viewModel.deleteStaffAttendance(attendanceId)
    }
}
