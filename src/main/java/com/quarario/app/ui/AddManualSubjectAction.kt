/*
 * Confirm handler for the add-subject dialog: it trims the shared input text and passes it to the
 * view model.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class AddManualSubjectAction(
    private val viewModel: AttendanceViewModel,
    private val newOptionInput: MutableState<String>,
    private val showAddSubjectDialog: MutableState<Boolean>
) : Function0<Unit> {

    override fun invoke() {
        val trimmed = newOptionInput.value.trim()

        // Blank or whitespace-only input does nothing, so the dialog stays open for correction.
        if (trimmed.isNotBlank()) {
            viewModel.addManualSubject(trimmed)
            showAddSubjectDialog.value = false
        }
    }
}
