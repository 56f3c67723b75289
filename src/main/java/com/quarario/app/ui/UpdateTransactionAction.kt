/*
 * Wraps FinanceViewModel.updateTransaction as a seven-argument function value. The transaction id
 * and month key identify the entry, and the remaining five values replace its editable fields.
 */
package com.quarario.app.ui

internal class UpdateTransactionAction(
    private val viewModel: FinanceViewModel
) : (Long, String, String, Long, String, String, String) -> Unit {
    /**
     * Unlike the add action, there is no type parameter. Only title, amount, category, source
     * detail and destination detail are sent for change.
     */
    override fun invoke(
        transactionId: Long,
        monthKey: String,
        title: String,
        amount: Long,
        category: String,
        sourceDetail: String,
        destinationDetail: String
    ) {
        viewModel.updateTransaction(
            transactionId = transactionId,
            monthKey = monthKey,
            title = title,
            amount = amount,
            category = category,
            sourceDetail = sourceDetail,
            destinationDetail = destinationDetail
        )
    }
}
