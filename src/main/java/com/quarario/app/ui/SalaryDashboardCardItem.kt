/*
 * Draws the salary dashboard's header as a rounded, full-width surface card holding three stacked
 * text lines: a fixed title, the current month and year, and an identity line built from the
 * constructor values. The class keeps no state of its own. The name, role and school values are
 * fixed when it is built, and only the period line depends on the clock when it is composed.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.quarario.app.R

/**
 * Header card of the salary dashboard list: title, current period and the user's identity line.
 */
internal class SalaryDashboardCardItem(
    private val currentUserName: String,
    private val roleLabel: String,
    private val schoolId: String
) {
    /**
     * Declared as an extension on LazyItemScope, so it can only be called inside a lazy list item
     * block.
     */
    @Composable
    fun LazyItemScope.Item() {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
        ) {
            Column(
                modifier = Modifier.padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text(
                    text = stringResource(R.string.salary_dashboard_title),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold
                )
                // The month comes from the enum name, so it is upper-case English such as MARCH
                // whatever the locale, and both values are read again on every recomposition.
                Text(
                    text = stringResource(
                        R.string.salary_period_label,
                        java.time.LocalDate.now().month.name,
                        java.time.LocalDate.now().year
                    ),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                // A blank or whitespace-only school id is shown as a dash.
                Text(
                    text = stringResource(
                        R.string.salary_header_identity,
                        currentUserName,
                        roleLabel,
                        schoolId.ifBlank { "-" }
                    ),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }
}
