/*
 * Opens the slip dialog in edit mode: invoking it stores the slip being edited, sets its staff
 * username as the draft target, then shows the dialog.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class SalaryDashboardEditSlipAction(
    private val slip: SalarySlipServerUi,
    private val editingSlip: MutableState<SalarySlipServerUi?>,
    private val draftTargetUsername: MutableState<String>,
    private val showAddSlipDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        editingSlip.value = slip
        draftTargetUsername.value = slip.staffUsername
        showAddSlipDialog.value = true
    }
}
