package com.quarario.app.ui

/**
 * Function object that asks the view model to refresh staff attendance immediately.
 */
private class RefreshStaffAttendanceNow(private val viewModel: FinanceViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.refreshStaffAttendanceNow()
    }
}
