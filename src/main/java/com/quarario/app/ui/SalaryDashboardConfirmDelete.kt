/*
 * Confirms deletion of the held slip by requesting deletion of its payroll run, then a reload of
 * the slip list, and finally clearing the confirmation state.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class SalaryDashboardConfirmDelete(
    private val onDeletePayrollSlip: (String) -> Unit,
    private val pendingDelete: SalarySlipServerUi,
    private val onLoadMyPayrollSlips: () -> Unit,
    private val confirmDeleteSlip: MutableState<SalarySlipServerUi?>
) : () -> Unit {
    override fun invoke() {
    onDeletePayrollSlip(pendingDelete.payrollRunId)
    onLoadMyPayrollSlips()
    confirmDeleteSlip.value = null
    }
}
