/*
 * Dismiss callback that sets the add-period dialog flag to false, hiding the dialog.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class DismissAddPeriodDialog(
    private val showAddPeriodDialog: MutableState<Boolean>
) : Function0<Unit> {

    override fun invoke() {
        showAddPeriodDialog.value = false
    }
}
