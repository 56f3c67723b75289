/*
 * Click callback that hands an empty string to setNewOptionInput, then true to
 * setShowAddPeriodDialog, using the two states it holds.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class AddPeriodOpenAction(
    private val newOptionInput: MutableState<String>,
    private val showAddPeriodDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setNewOptionInput(newOptionInput, "")
        setShowAddPeriodDialog(showAddPeriodDialog, true)
    }
}
