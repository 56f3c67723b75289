/*
 * Renders a save label for a type fixed at construction. Unlike a state-backed label it never
 * changes, so showing a different type needs a new instance.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.quarario.app.R
import com.quarario.app.data.TransactionType

/**
 * Picks the save button label by transaction type; the row scope is unused.
 */
internal class TypeSaveButtonLabel(
    private val type: TransactionType
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(button: RowScope) {
        Text(
            when (type) {
                TransactionType.INCOME -> stringResource(R.string.tx_save_income)
                TransactionType.EXPENSE -> stringResource(R.string.tx_save_expense)
                TransactionType.TRANSFER -> stringResource(R.string.tx_save_transfer)
            }
        )
    }
}
