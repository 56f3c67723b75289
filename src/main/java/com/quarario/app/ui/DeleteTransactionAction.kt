/*
 * Forwards a delete request to the view model as a function value, passing the transaction id
 * together with its month key.
 */
package com.quarario.app.ui

internal class DeleteTransactionAction(
    private val viewModel: FinanceViewModel
) : (Long, String) -> Unit {
    override fun invoke(transactionId: Long, monthKey: String) {
        viewModel.deleteTransaction(
            transactionId = transactionId,
            monthKey = monthKey
        )
    }
}
