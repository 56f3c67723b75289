/*
 * Callback that stores the chosen transaction's id in the shared editing state, overwriting any id
 * stored earlier.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import com.quarario.app.data.TransactionRecord

internal class SelectEditingTransaction(
    private val editingTransactionId: MutableState<Long?>
) : (TransactionRecord) -> Unit {
    override fun invoke(selectedTransaction: TransactionRecord) {
        editingTransactionId.value = selectedTransaction.id
    }
}
