/*
 * Dismisses the pending delete confirmation by writing null into the shared slip state.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class SalaryDashboardClearConfirmDelete(
    private val confirmDeleteSlip: MutableState<SalarySlipServerUi?>
) : () -> Unit {
    override fun invoke() {
    confirmDeleteSlip.value = null
    }
}
