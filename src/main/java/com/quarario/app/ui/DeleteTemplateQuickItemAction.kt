/*
 * Forwards type, group title and item title to the view model's quick-item delete, mirroring the
 * add action.
 */
package com.quarario.app.ui

import com.quarario.app.data.TransactionType

internal class DeleteTemplateQuickItemAction(
    private val viewModel: FinanceViewModel
) : (TransactionType, String, String) -> Unit {
    override fun invoke(type: TransactionType, groupTitle: String, itemTitle: String) {
        viewModel.deleteTemplateQuickItem(type, groupTitle, itemTitle)
    }
}
