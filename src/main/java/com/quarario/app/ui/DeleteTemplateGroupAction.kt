/*
 * Forwards a transaction type and group title to the view model's template group delete.
 */
package com.quarario.app.ui

import com.quarario.app.data.TransactionType

internal class DeleteTemplateGroupAction(
    private val viewModel: FinanceViewModel
) : (TransactionType, String) -> Unit {
    override fun invoke(type: TransactionType, groupTitle: String) {
        viewModel.deleteTemplateGroup(type, groupTitle)
    }
}
