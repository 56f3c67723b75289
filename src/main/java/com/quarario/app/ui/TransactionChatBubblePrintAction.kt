/*
 * Binds one transaction to a receipt-printing callback, giving a no-argument handler that passes
 * that transaction on every call.
 */
package com.quarario.app.ui

import com.quarario.app.data.TransactionRecord

internal class TransactionChatBubblePrintAction(
    private val onPrintReceipt: (TransactionRecord) -> Unit,
    private val transaction: TransactionRecord
) : () -> Unit {
    override fun invoke() {
        onPrintReceipt(transaction)
    }
}
