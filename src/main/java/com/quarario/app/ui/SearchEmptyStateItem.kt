/*
 * Builds the lazy-list item that shows a message when no transactions are listed. It picks the
 * text from the search query and the selected month, then draws it in a rounded surface-variant
 * card through EmptyMessageContent.
 */
package com.quarario.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.quarario.app.R

internal class SearchEmptyStateItem(
    private val normalizedSearchQuery: String,
    private val activeMonthKey: String,
    private val selectedMonthLabel: String,
    private val selectedMonthKey: MutableState<String>
) {
    @Composable
    fun invoke(scope: LazyItemScope) {
        // Pick the empty-list text: search miss, current month, or another month
        val emptyMessage = if (normalizedSearchQuery.isNotBlank()) {
            // A non-blank query takes priority over the month check, so a search with no matches
            // reports that, even for another month.
            stringResource(R.string.tx_empty_search_result)
        } else if (selectedMonthKey.value.equals(activeMonthKey, ignoreCase = true)) {
            stringResource(R.string.tx_empty)
        } else {
            stringResource(R.string.tx_empty_selected_month, selectedMonthLabel)
        }
        Card(
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant),
            content = { EmptyMessageContent(emptyMessage).invoke(this) }
        )
    }
}
