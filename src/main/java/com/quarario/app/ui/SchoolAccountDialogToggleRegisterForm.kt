/*
 * Inverts the current register form visibility, so repeated calls alternate between shown and
 * hidden, and resets the error message to null.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class SchoolAccountDialogToggleRegisterForm(
    private val showRegisterFormState: MutableState<Boolean>,
    private val errorMessageState: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        showRegisterFormState.writeShowRegisterForm(!showRegisterFormState.read())
        errorMessageState.writeErrorMessage(null)
    }
}
