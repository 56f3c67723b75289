/*
 * Click handler that prepares and opens the add-slip dialog, with the first staff user preselected
 * as the draft target.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import com.quarario.app.data.AppUserRecord

internal class OpenAddSlipDialog(
    private val staffUsers: List<AppUserRecord>,
    private val draftTargetUsername: MutableState<String>,
    private val showAddSlipDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // With no staff users the target becomes "", and the dialog still opens.
        val first = staffUsers.firstOrNull()
        setDraftTargetUsername(draftTargetUsername, first?.username ?: "")
        setShowAddSlipDialog(showAddSlipDialog, true)
    }
}
