/*
 * Renders one lazy-list item: a rounded card with a heading, the savings rate and a chip whose
 * label and tint depend on the sign of the net cashflow. All data comes in through the two
 * parameters, and nothing is stored or shared between calls.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.quarario.app.R

/**
 * The LazyItemScope receiver means this can only be called inside a lazy list's item content.
 */
@Composable
fun LazyItemScope.ReportScreenItem(savingsRate: Double, netCashflow: Long) {
    Card(
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The null content description makes screen readers skip the icon, so the heading
                // text carries the meaning.
                Icon(Icons.Rounded.CheckCircle, null)
                Text(stringResource(R.string.report_financial_condition), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
            }
            // savingsRate is a format argument, so any rounding or percent sign comes from the
            // placeholder in the string resource.
            Text(stringResource(R.string.report_savings_rate, savingsRate), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
            // The empty onClick leaves the chip with no action. Zero counts as profit: 0 gets the
            // profit label and teal tint, while -250 gets the loss label showing "-250" and the
            // orange tint. The number is turned into a plain string first, so it appears without
            // digit grouping.
            AssistChip(
                onClick = {},
                label = { Text(stringResource(if (netCashflow >= 0) R.string.report_profit else R.string.report_loss, "$netCashflow")) },
                leadingIcon = { Icon(Icons.Rounded.Info, null) },
                colors = AssistChipDefaults.assistChipColors(
                    containerColor = if (netCashflow >= 0) Color(0xFF2A9D8F).copy(alpha = 0.14f) else Color(0xFFE76F51).copy(alpha = 0.16f)
                )
            )
        }
    }
}
