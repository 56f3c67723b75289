/*
 * Empties the amount text and clears its error by setting it to null, not to an empty string.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class ClearAmountAndNominalError(
    private val amountTextDelegate: MutableState<String>,
    private val nominalErrorMessageDelegate: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        amountTextDelegate.value = ""
        nominalErrorMessageDelegate.value = null
    }
}
