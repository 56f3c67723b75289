/*
 * Shows the save button's text for the transaction type currently held in a MutableState. The
 * value is read during composition, so the label changes when that state changes.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.quarario.app.R
import com.quarario.app.data.TransactionType

/**
 * Implements a composable function of RowScope, which is the shape of a row-scoped content slot,
 * so an instance can be passed where such a lambda is expected.
 */
internal class TransactionSaveButtonLabel(
    private val selectedType: MutableState<TransactionType>
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // The when has no else branch, so any new TransactionType value needs its own save label
        // here.
        Text(
            when (selectedType.value) {
                TransactionType.INCOME -> stringResource(R.string.tx_save_income)
                TransactionType.EXPENSE -> stringResource(R.string.tx_save_expense)
                TransactionType.TRANSFER -> stringResource(R.string.tx_save_transfer)
            }
        )
    }
}
