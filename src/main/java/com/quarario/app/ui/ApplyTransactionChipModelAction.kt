/*
 * Hands a selected chip model to the view model's apply call, packaged as a one-argument function.
 */
package com.quarario.app.ui

import com.quarario.app.data.TransactionChipModel

internal class ApplyTransactionChipModelAction(
    private val viewModel: FinanceViewModel
) : (TransactionChipModel) -> Unit {
    override fun invoke(model: TransactionChipModel) {
        viewModel.applyTransactionChipModel(model)
    }
}
