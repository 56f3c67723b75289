package com.quarario.app.ui

import com.quarario.app.data.TransactionRecord

// Lazy-list key built from id, timestamp and type
internal object TransactionListKey : (TransactionRecord) -> Any {
    /**
     * Keys differ whenever id, timestamp or type differ between records.
     */
    override fun invoke(transaction: TransactionRecord): String =
        "${transaction.id}_${transaction.timestamp}_${transaction.type.name}"
}
