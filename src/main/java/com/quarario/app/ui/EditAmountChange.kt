/*
 * Stores each edit-amount input with non-digits removed, so "1,250" becomes "1250", and clears the
 * shared edit error message.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class EditAmountChange(
    private val editAmountTextDelegate: MutableState<String>,
    private val editErrorMessageDelegate: MutableState<String?>
) : (String) -> Unit {
    override fun invoke(input: String) {
        editAmountTextDelegate.value = input.filter { it.isDigit() }
                                        editErrorMessageDelegate.value = null
    }
}
