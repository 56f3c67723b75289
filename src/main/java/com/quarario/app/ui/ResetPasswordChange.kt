/*
 * Text-change handler that stores each new password input in the shared state.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class ResetPasswordChange(
    private val password: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        password.value = it
    }
}
