/*
 * Emits one clickable row per string into a lazy list, and the builder itself serves as the list's
 * content lambda. Rows whose text matches selectedItem, ignoring case, get a tinted background,
 * contrasting text and a check mark. Taps call onSelect, and when onDelete is supplied a trailing
 * button calls it with the same string.
 */
package com.quarario.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * Implements (LazyListScope) -> Unit, so an instance can be passed where a lazy list content
 * lambda is expected.
 */
internal class ContextMenuItemsBuilder(
    private val items: List<String>,
    private val selectedItem: String?,
    private val onSelect: (String) -> Unit,
    private val onDelete: ((String) -> Unit)?,
) : (LazyListScope) -> Unit {
    /**
     * Inside with(listScope) the items(...) call resolves to the LazyListScope method, while items
     * in its arguments and body still means the constructor list.
     */
    override fun invoke(listScope: LazyListScope): Unit = with(listScope) {

        items(
            count = items.size,
            key = transactionContextMenuListItemsKey(
                    key = transactionContextMenuListItemKey,
                    items = items,
            ),
            contentType = transactionContextMenuListItemsContentType(
                    contentType = transactionContextMenuListItemsDefaultContentType,
                    items = items,
            ),
        ) { index ->
            val item = items[index]
            // With selectedItem "Food", an item "food" counts as selected; a null selectedItem
            // matches nothing, and items differing only in case are all highlighted.
            val isSelected = item.equals(selectedItem, ignoreCase = true)
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(7.dp))
                    .background(
                        if (isSelected) {
                            // Tinted at 85% opacity; the text colour below switches to
                            // onPrimaryContainer to stay readable on it.
                            MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.85f)
                        } else {
                            Color.Transparent
                        },
                    )
                    .clickable { onSelect(item) }
                    .padding(horizontal = 10.dp, vertical = 7.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = item,
                    style = MaterialTheme.typography.bodySmall,
                    color = if (isSelected) MaterialTheme.colorScheme.onPrimaryContainer else MaterialTheme.colorScheme.onSurface,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    modifier = Modifier.weight(1f),
                )
                // The text before this takes the remaining width via weight(1f), so the mark stays
                // visible while long text ellipsizes.
                if (isSelected) {
                    Text(
                        text = "✓",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onPrimaryContainer,
                    )
                }
                // With a null onDelete no button is laid out at all.
                if (onDelete != null) {
                    IconButton(
                        onClick = { onDelete(item) },
                        modifier = Modifier.size(28.dp),
                        content = DeleteItemIconContent,
                    )
                }
            }
        }
    }
}
