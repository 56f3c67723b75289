/*
 * Click handler for one staff user's entry. It sets that user as the add-slip target, then opens
 * the dialog, writing both caller-owned states in that order.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import com.quarario.app.data.AppUserRecord

internal class SelectStaffUser(
    private val user: AppUserRecord,
    private val draftTargetUsername: MutableState<String>,
    private val showAddSlipDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setDraftTargetUsername(draftTargetUsername, user.username)
        setShowAddSlipDialog(showAddSlipDialog, true)
    }
}
