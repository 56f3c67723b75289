/*
 * Binds one transaction to a delete callback, giving a no-argument handler that passes that
 * transaction on every call.
 */
package com.quarario.app.ui

import com.quarario.app.data.TransactionRecord

internal class TransactionChatBubbleDeleteAction(
    private val onDeleteTransaction: (TransactionRecord) -> Unit,
    private val transaction: TransactionRecord
) : () -> Unit {
    override fun invoke() {
        onDeleteTransaction(transaction)
    }
}
