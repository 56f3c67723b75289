/*
 * Confirm handler for deletion: clears the pending-delete account, then asks the callback to
 * delete the target by its school ID and key ID.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import com.quarario.app.data.SchoolAccount

internal class ConfirmDeleteAction(
    private val onDeleteSchoolAccount: (String, String) -> Unit,
    private val target: SchoolAccount,
    private val pendingDeleteAccount: MutableState<SchoolAccount?>
) : () -> Unit {
    override fun invoke() {
        // Cleared before the callback, so the pending state is already reset even if the callback
        // throws.
        pendingDeleteAccount.value = null
        onDeleteSchoolAccount(target.schoolId, target.keyId)
    }
}
