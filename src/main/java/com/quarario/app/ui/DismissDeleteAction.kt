/*
 * Cancel handler for the delete prompt: only clears the pending-delete account, so nothing gets
 * deleted.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import com.quarario.app.data.SchoolAccount

internal class DismissDeleteAction(
    private val pendingDeleteAccount: MutableState<SchoolAccount?>
) : () -> Unit {
    override fun invoke() {
        pendingDeleteAccount.value = null
    }
}
