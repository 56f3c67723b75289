/*
 * Shows one account's name and its balance side by side in a single row of small white text. The
 * object itself acts as a no-argument composable lambda, so it can be passed wherever such a
 * lambda is expected.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

internal class TransactionBalanceHeroCardRow(
    private val balance: CashAccountBalance
) : @Composable () -> Unit {
    @Composable override fun invoke() {
    Row(
        modifier = Modifier.padding(horizontal = 4.dp, vertical = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The name is slightly translucent and ellipsized at one line, so a long name is cut short
        // instead of wrapping.
        Text(
            text = balance.accountName,
            style = MaterialTheme.typography.bodySmall,
            color = Color.White.copy(alpha = 0.9f),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        // The balance is formatted with toRupiah and has no overflow setting, so extra text is
        // clipped without an ellipsis.
        Text(
            text = balance.balance.toRupiah(),
            style = MaterialTheme.typography.bodySmall,
            color = Color.White,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1
        )
    }
    }
}
