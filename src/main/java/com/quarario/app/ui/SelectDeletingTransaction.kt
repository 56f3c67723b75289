/*
 * Callback that stores the chosen transaction's id in the shared deletion state, overwriting any
 * id stored earlier.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import com.quarario.app.data.TransactionRecord

internal class SelectDeletingTransaction(
    private val deletingTransactionId: MutableState<Long?>
) : (TransactionRecord) -> Unit {
    override fun invoke(selectedTransaction: TransactionRecord) {
        deletingTransactionId.value = selectedTransaction.id
    }
}
