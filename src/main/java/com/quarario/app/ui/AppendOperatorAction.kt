/*
 * Adds an operator character to the amount text through appendNominalOperator, then clears any
 * earlier amount error.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class AppendOperatorAction(
    private val amountText: MutableState<String>,
    private val nominalErrorMessage: MutableState<String?>
) : (Char) -> Unit {
    override fun invoke(op: Char) {
        amountText.value = appendNominalOperator(amountText.value, op)
        nominalErrorMessage.value = null
    }
}
