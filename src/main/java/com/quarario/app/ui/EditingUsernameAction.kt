/*
 * Zero-argument callback bound to one user; invoking it copies that user's username into the
 * shared editing-username state.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import com.quarario.app.data.AppUserRecord

private class EditingUsernameAction(
    private val user: AppUserRecord,
    private val editingUsername: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        editingUsername.value = user.username
    }
}
