/*
 * Dismiss callback that sets the shared add-subject dialog flag to false, hiding the dialog.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class DismissAddSubjectDialog(
    private val showAddSubjectDialog: MutableState<Boolean>
) : Function0<Unit> {

    override fun invoke() {
        showAddSubjectDialog.value = false
    }
}
