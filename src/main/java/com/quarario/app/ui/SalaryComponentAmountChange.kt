/*
 * Function object that normalizes raw currency input before passing it to the amount callback.
 */
package com.quarario.app.ui

internal class SalaryComponentAmountChange(
    private val onAmountChange: (String) -> Unit
) : (String) -> Unit {
    override fun invoke(input: String) = onAmountChange(normalizeCurrencyInput(input))
}
