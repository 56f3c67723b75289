/*
 * Click action that passes the account's school id and key id to onSelectSchoolAccount, and does
 * nothing when the account is already active.
 */
package com.quarario.app.ui

import com.quarario.app.data.SchoolAccount

internal class SchoolAccountSwitchAction(
    private val isActive: Boolean,
    private val onSelectSchoolAccount: (String, String) -> Unit,
    private val account: SchoolAccount,
) : () -> Unit {
    override fun invoke() {
        if (!isActive) {
            onSelectSchoolAccount(account.schoolId, account.keyId)
        }
    }
}
