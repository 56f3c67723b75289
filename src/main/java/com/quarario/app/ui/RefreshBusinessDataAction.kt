/*
 * Exposes the view model's business-data refresh as a no-argument function.
 */
package com.quarario.app.ui

internal class RefreshBusinessDataAction(
    private val viewModel: FinanceViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.refreshBusinessData()
    }
}
