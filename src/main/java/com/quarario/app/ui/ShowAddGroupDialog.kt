/*
 * Opens the add-group dialog with an empty name field and no error message.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class ShowAddGroupDialog(
    private val newGroupText: MutableState<String>,
    private val groupErrorMessage: MutableState<String?>,
    private val showAddGroupDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Resetting happens before the dialog is shown, so text or an error from an earlier
        // attempt never reappears.
        setNewGroupText(newGroupText, "")
        setGroupErrorMessage(groupErrorMessage, null)
        setShowAddGroupDialog(showAddGroupDialog, true)
    }
}
