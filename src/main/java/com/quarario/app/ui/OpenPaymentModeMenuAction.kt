/*
 * Opens the payment mode menu by passing true to setPaymentModeExpanded for the held state.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class OpenPaymentModeMenuAction(private val paymentModeExpanded: MutableState<Boolean>) :
    () -> Unit {
    override fun invoke() {
        setPaymentModeExpanded(paymentModeExpanded, true)
    }
}
