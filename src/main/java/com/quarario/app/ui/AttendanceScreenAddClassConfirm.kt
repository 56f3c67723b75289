/*
 * Confirm callback for the add-class dialog that trims the typed name and adds it to the view
 * model as a manual class.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class AttendanceScreenAddClassConfirm(
    val viewModel: AttendanceViewModel,
    val newOptionInputDelegate: MutableState<String>,
    val showAddClassDialogDelegate: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        val value = newOptionInputDelegate.value.trim()
        // Blank or whitespace-only input does nothing, so the dialog stays open.
        if (value.isNotBlank()) {
            viewModel.addManualClass(value)
            showAddClassDialogDelegate.value = false
        }
    }
}
