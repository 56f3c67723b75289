/*
 * Supplies the label for a row-scoped button: the edit-amount string while in the description
 * stage, and the back string in every other stage.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.quarario.app.R

internal class EditAmountOrBackLabel(
    private val inputStage: TransactionInputStage
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text(
            if (inputStage == TransactionInputStage.DESCRIPTION) {
                stringResource(R.string.tx_edit_amount)
            } else {
                stringResource(R.string.tx_back)
            }
        )
    }
}
