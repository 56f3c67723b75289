/*
 * Wraps a delete callback and one transaction into a no-argument handler that forwards that
 * transaction.
 */
package com.quarario.app.ui

import com.quarario.app.data.TransactionRecord

internal class TransactionChatBubbleReviewDeleteAction(
    private val onDelete: (TransactionRecord) -> Unit,
    private val transaction: TransactionRecord
) : () -> Unit {
    override fun invoke() {
        onDelete(transaction)
    }
}
