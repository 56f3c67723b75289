/*
 * Opens the add-quick-item dialog with an empty text field and no error message.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class ShowAddQuickItemDialog(
    private val newQuickItemText: MutableState<String>,
    private val itemErrorMessage: MutableState<String?>,
    private val showAddQuickItemDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Resetting happens before the dialog is shown, so input or an error left from an earlier
        // attempt is cleared.
        setNewQuickItemText(newQuickItemText, "")
        setItemErrorMessage(itemErrorMessage, null)
        setShowAddQuickItemDialog(showAddQuickItemDialog, true)
    }
}
