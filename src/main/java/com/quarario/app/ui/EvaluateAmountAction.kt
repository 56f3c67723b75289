/*
 * Evaluates the amount text as a formula. A null result keeps the text and shows a localized
 * invalid-formula error. Any other result replaces the text with its string form and clears the
 * error.
 */
package com.quarario.app.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.quarario.app.R

internal class EvaluateAmountAction(
    private val context: Context,
    private val amountText: MutableState<String>,
    private val nominalErrorMessage: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        val res = evaluateNominalExpression(amountText.value)
        if (res == null) {
            nominalErrorMessage.value = context.getString(R.string.tx_error_formula_invalid)
        } else {
            amountText.value = res.toString()
            nominalErrorMessage.value = null
        }
    }
}
