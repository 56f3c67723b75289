/*
 * Stores edited principal-name text and clears the shared error message, so a stale error
 * disappears on any edit.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class PrincipalNameChange(
    private val principalName: MutableState<String>,
    private val errorMessage: MutableState<String?>,
) {
    operator fun invoke(it: String) {
        principalName.value = it
        errorMessage.value = null
    }
}
