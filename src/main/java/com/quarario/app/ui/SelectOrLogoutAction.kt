/*
 * Clears the menu token, then branches on the isActive flag, which is fixed when the action is
 * built.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import com.quarario.app.data.SchoolAccount

internal class SelectOrLogoutAction(
    private val isActive: Boolean,
    private val account: SchoolAccount,
    private val onSelectSchoolAccount: (String, String) -> Unit,
    private val expandedMenuToken: MutableState<String>,
    private val pendingLogoutAccount: MutableState<SchoolAccount?>
) : () -> Unit {
    override fun invoke() {
        expandedMenuToken.value = ""
        // An active account is only queued for logout confirmation; an inactive one is selected at
        // once by its school ID and key ID.
        if (isActive) {
            pendingLogoutAccount.value = account
        } else {
            onSelectSchoolAccount(account.schoolId, account.keyId)
        }
    }
}
