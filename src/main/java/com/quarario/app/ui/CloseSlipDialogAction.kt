/*
 * Closes the slip dialog: it first clears the slip being edited, then hides the dialog, so the
 * next time the dialog opens it has no leftover slip.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class CloseSlipDialogAction(
    private val editingSlipState: MutableState<SalarySlipServerUi?>,
    private val showAddSlipDialogState: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        setEditingSlip(this.editingSlipState, null)
        setShowAddSlipDialog(this.showAddSlipDialogState, false)
    }
}
