/*
 * Binds one user to the reset-token callback, so each invoke passes that user's username.
 */
package com.quarario.app.ui

import com.quarario.app.data.AppUserRecord

private class ResetTokenAction(
    private val onIssueResetToken: (String) -> Unit,
    private val user: AppUserRecord
) : () -> Unit {
    override fun invoke() {
        onIssueResetToken(user.username)
    }
}
