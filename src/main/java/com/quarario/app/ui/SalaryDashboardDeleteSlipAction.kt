package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class SalaryDashboardDeleteSlipAction(
    private val slip: SalarySlipServerUi,
    private val confirmDeleteSlip: MutableState<SalarySlipServerUi?>
) : () -> Unit {
    override fun invoke() {
        // Only slips that belong to a payroll run can be deleted
        if (slip.payrollRunId.isNotBlank()) {
            // A non-null value only asks for confirmation; nothing is deleted here.
            confirmDeleteSlip.value = slip
        }
    }
}
