/*
 * Exposes the view model's staff attendance status message clear as a no-argument callback.
 */
package com.quarario.app.ui

internal class ClearStaffAttendanceStatusMessage(private val viewModel: FinanceViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.clearStaffAttendanceStatusMessage()
    }
}
