/*
 * Dismiss callback that sets the shared add-classroom dialog flag to false, hiding the dialog.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class DismissAddClassroomDialog(
    private val showAddClassroomDialog: MutableState<Boolean>
) : Function0<Unit> {

    override fun invoke() {
        showAddClassroomDialog.value = false
    }
}
