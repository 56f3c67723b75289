/*
 * Starts a delete request by clearing the menu token and storing the account as pending; nothing
 * is deleted until the confirm action runs.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import com.quarario.app.data.SchoolAccount

internal class RequestDeleteAction(
    private val account: SchoolAccount,
    private val expandedMenuToken: MutableState<String>,
    private val pendingDeleteAccount: MutableState<SchoolAccount?>
) : () -> Unit {
    override fun invoke() {
        expandedMenuToken.value = ""
        pendingDeleteAccount.value = account
    }
}
