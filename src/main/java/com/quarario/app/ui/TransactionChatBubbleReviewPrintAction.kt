/*
 * Wraps a print callback and one transaction into a no-argument handler that forwards that
 * transaction.
 */
package com.quarario.app.ui

import com.quarario.app.data.TransactionRecord

internal class TransactionChatBubbleReviewPrintAction(
    private val onPrint: (TransactionRecord) -> Unit,
    private val transaction: TransactionRecord
) : () -> Unit {
    override fun invoke() {
        onPrint(transaction)
    }
}
