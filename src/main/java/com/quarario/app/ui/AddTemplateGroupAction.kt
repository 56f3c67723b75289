/*
 * Turns FinanceViewModel.addTemplateGroup into a (TransactionType, String) function value,
 * forwarding the transaction type and group title unchanged.
 */
package com.quarario.app.ui

import com.quarario.app.data.TransactionType

internal class AddTemplateGroupAction(
    private val viewModel: FinanceViewModel
) : (TransactionType, String) -> Unit {
    override fun invoke(type: TransactionType, groupTitle: String) {
        viewModel.addTemplateGroup(
            type = type,
            groupTitle = groupTitle
        )
    }
}
