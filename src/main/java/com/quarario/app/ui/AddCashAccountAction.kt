/*
 * Exposes the view model's cash-account add as a function value.
 */
package com.quarario.app.ui

internal class AddCashAccountAction(
    private val viewModel: FinanceViewModel
) : (String) -> Unit {
    override fun invoke(cashName: String) {
        viewModel.addCashAccount(cashName)
    }
}
