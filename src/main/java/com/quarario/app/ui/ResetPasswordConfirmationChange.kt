/*
 * Text-change handler that writes each new confirmation input into the shared confirmation state.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class ResetPasswordConfirmationChange(
    private val passwordConfirmation: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        passwordConfirmation.value = it
    }
}
