/*
 * Removes the last character of the amount text, leaving an empty string unchanged, and clears the
 * amount error.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class DeleteLastDigitAction(
    private val amountText: MutableState<String>,
    private val nominalErrorMessage: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        amountText.value = amountText.value.dropLast(1)
        nominalErrorMessage.value = null
    }
}
