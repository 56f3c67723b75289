/*
 * Forwards the record's username to the delete callback, then sets the shared pending-deletion
 * state to null; a throwing callback skips that reset.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

import com.quarario.app.data.AppUserRecord

internal class DeleteUserAction(
    private val onDeleteUser: (String) -> Unit,
    private val deletingUser: AppUserRecord,
    private val deletingUsername: MutableState<String?>,
) : () -> Unit {
    override fun invoke(): Unit {
        onDeleteUser(deletingUser.username)
        deletingUsername.value = null
    }
}
