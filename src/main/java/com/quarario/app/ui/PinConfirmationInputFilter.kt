package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class PinConfirmationInputFilter(private val confirmationState: MutableState<String>) : Function1<String, Unit> {
    /**
     * Uses the same rule as the PIN field, so pasted "1 2 3" becomes "123".
     */
    override fun invoke(input: String) {
        // Keep only digits, at most six of them
        confirmationState.value = input.filter { it.isDigit() }.take(6)
    }
}
