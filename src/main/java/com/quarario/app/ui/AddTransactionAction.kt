/*
 * Adapts FinanceViewModel.addTransaction to a six-argument function value, so screens can create a
 * transaction through an ordinary lambda call.
 */
package com.quarario.app.ui

import com.quarario.app.data.TransactionType

internal class AddTransactionAction(
    private val viewModel: FinanceViewModel
) : (TransactionType, String, Long, String, String, String) -> Unit {
    /**
     * Four of the six parameters are Strings told apart only by position: title, then category,
     * then source detail, then destination detail.
     */
    override fun invoke(
        type: TransactionType,
        title: String,
        amount: Long,
        category: String,
        sourceDetail: String,
        destinationDetail: String
    ) {
        viewModel.addTransaction(
            type = type,
            title = title,
            amount = amount,
            category = category,
            sourceDetail = sourceDetail,
            destinationDetail = destinationDetail
        )
    }
}
