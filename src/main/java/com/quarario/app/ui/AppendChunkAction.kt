/*
 * Appends a typed chunk to the amount text through appendNominalNumberToken and clears any amount
 * error left from earlier input.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class AppendChunkAction(
    private val amountText: MutableState<String>,
    private val nominalErrorMessage: MutableState<String?>
) : (String) -> Unit {
    override fun invoke(chunk: String) {
        amountText.value = appendNominalNumberToken(amountText.value, chunk)
        nominalErrorMessage.value = null
    }
}
