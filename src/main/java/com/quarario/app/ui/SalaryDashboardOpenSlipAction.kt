/*
 * Shows the detail view for one slip by storing it in the shared detail state.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class SalaryDashboardOpenSlipAction(
    private val slip: SalarySlipServerUi,
    private val showSlipDetail: MutableState<SalarySlipServerUi?>
) : () -> Unit {
    override fun invoke() {
        showSlipDetail.value = slip
    }
}
