/*
 * Shows the balance after a transaction as one small semibold label, built by filling the
 * tx_balance_after_transaction string resource with the amount formatted by toRupiah. The object
 * serves as a no-argument composable lambda.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.quarario.app.R

internal class TransactionChatBubbleBalanceLabel(
    private val balanceAfterTransaction: Long,
    private val accentColor: Color
) : @Composable () -> Unit {
    @Composable override fun invoke() {
    // The colour comes from the caller's accentColor, and text longer than one line ends in an
    // ellipsis.
    Text(
        text = stringResource(R.string.tx_balance_after_transaction, balanceAfterTransaction.toRupiah()),
        color = accentColor,
        style = MaterialTheme.typography.labelSmall,
        fontWeight = FontWeight.SemiBold,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp)
    )
    }
}
