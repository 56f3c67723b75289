/*
 * Clears the shared expanded-menu token, then passes the stored account to the open-dialog
 * callback; the account and the state are fixed when the action is built.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import com.quarario.app.data.SchoolAccount

internal class OpenSchoolAccountDialogAction(
    private val onOpenSchoolAccountDialog: (SchoolAccount) -> Unit,
    private val account: SchoolAccount,
    private val expandedMenuToken: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        expandedMenuToken.value = ""
        onOpenSchoolAccountDialog(account)
    }
}
