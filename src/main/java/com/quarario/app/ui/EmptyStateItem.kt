/*
 * Lazy-list item content that ignores its item scope and shows the empty-state card for the given
 * transaction type.
 */
package com.quarario.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.quarario.app.data.TransactionType

private class EmptyStateItem(private val type: TransactionType) : @Composable (LazyItemScope) -> Unit {
    @Composable override fun invoke(item: LazyItemScope) { EmptyStateCard(type) }
}
