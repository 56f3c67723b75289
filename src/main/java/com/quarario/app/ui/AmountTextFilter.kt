/*
 * Keeps only the digit characters of typed text, then stores the result as the amount text.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

private class AmountTextFilter(
    private val amountText: MutableState<String>
) : (String) -> Unit {
    override fun invoke(input: String) { setAmountText(amountText, input.filter { it.isDigit() }) }
}
