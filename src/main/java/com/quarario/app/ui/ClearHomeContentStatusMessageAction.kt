/*
 * Wraps the view model's home status-message clearing as a no-argument callback.
 */
package com.quarario.app.ui

internal class ClearHomeContentStatusMessageAction(
    private val viewModel: FinanceViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.clearHomeContentStatusMessage()
    }
}
