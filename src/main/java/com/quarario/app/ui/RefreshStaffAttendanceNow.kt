/*
 * No-argument callback that asks the view model for an immediate staff attendance refresh.
 */
package com.quarario.app.ui

internal class RefreshStaffAttendanceNow(private val viewModel: FinanceViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.refreshStaffAttendanceNow()
    }
}
