/*
 * Confirm handler for the add-period dialog: it parses the trimmed input as a positive period and
 * hands it to the view model.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class SetPeriodAction(
    private val viewModel: AttendanceViewModel,
    private val newOptionInput: MutableState<String>,
    private val showAddPeriodDialog: MutableState<Boolean>
) : Function0<Unit> {

    override fun invoke() {
        val period = newOptionInput.value.trim().toIntOrNull()

        // Text that is not a number, or too large for Int, parses to null; "0" is rejected, so the
        // dialog stays open.
        if (period != null && period > 0) {
            viewModel.setPeriod(period)
            showAddPeriodDialog.value = false
        }
    }
}
