/*
 * Confirm handler for logout: clears the pending-logout account first, then calls the logout
 * callback, which takes no account argument.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import com.quarario.app.data.SchoolAccount

internal class ConfirmLogoutAction(
    private val onLogoutSchoolAccount: () -> Unit,
    private val pendingLogoutAccount: MutableState<SchoolAccount?>
) : () -> Unit {
    override fun invoke() {
        pendingLogoutAccount.value = null
        onLogoutSchoolAccount()
    }
}
