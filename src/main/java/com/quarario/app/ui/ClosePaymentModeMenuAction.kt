/*
 * Closes the payment mode menu by passing false to setPaymentModeExpanded for the held state.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class ClosePaymentModeMenuAction(
    private val paymentModeExpanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setPaymentModeExpanded(paymentModeExpanded, false)
    }
}
