/*
 * Exposes clearBillingStatusMessage as a no-argument function value for UI callbacks.
 */
package com.quarario.app.ui

internal class ClearBillingStatusMessageAction(
    private val viewModel: FinanceViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.clearBillingStatusMessage()
    }
}
