/*
 * Forwards each edited text value, unchanged, into the held manual payment mode state through
 * setManualPaymentModeInput.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class ManualPaymentModeInputChange(
    private val manualPaymentModeInput: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        setManualPaymentModeInput(manualPaymentModeInput, value)
    }
}
