/*
 * Zero-argument callback bound to one user; invoking it copies that user's username into the
 * shared deleting-username state.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import com.quarario.app.data.AppUserRecord

private class DeletingUsernameAction(
    private val user: AppUserRecord,
    private val deletingUsername: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        deletingUsername.value = user.username
    }
}
