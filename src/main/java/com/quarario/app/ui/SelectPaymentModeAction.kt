/*
 * Handles a tap on one payment mode item by storing that mode as the selection and then collapsing
 * the menu.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class SelectPaymentModeAction(
    private val mode: String,
    private val selectedPaymentMode: MutableState<String>,
    private val paymentModeExpanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setSelectedPaymentMode(selectedPaymentMode, mode)
        setPaymentModeExpanded(paymentModeExpanded, false)
    }
}
