/*
 * Binds one transaction to an edit callback, giving a no-argument handler that passes that
 * transaction on every call.
 */
package com.quarario.app.ui

import com.quarario.app.data.TransactionRecord

internal class TransactionChatBubbleEditAction(
    private val onEditTransaction: (TransactionRecord) -> Unit,
    private val transaction: TransactionRecord
) : () -> Unit {
    override fun invoke() {
        onEditTransaction(transaction)
    }
}
