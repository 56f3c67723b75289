/*
 * Cancel handler for the logout prompt: only clears the pending-logout account, so no logout
 * happens.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import com.quarario.app.data.SchoolAccount

internal class DismissLogoutAction(
    private val pendingLogoutAccount: MutableState<SchoolAccount?>
) : () -> Unit {
    override fun invoke() {
        pendingLogoutAccount.value = null
    }
}
