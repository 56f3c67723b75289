/*
 * Clears the shown slip-detail state by writing null into the shared MutableState.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class SalaryDashboardClearSlipDetail(
    private val showSlipDetail: MutableState<SalarySlipServerUi?>
) : () -> Unit {
    override fun invoke() {
    showSlipDetail.value = null
    }
}
