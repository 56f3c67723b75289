/*
 * Shows a transaction's narrative text inside a row, as a composable lambda that receives that
 * row's RowScope.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow

internal class TransactionChatBubbleReviewParagraph(
    private val isPreview: Boolean,
    private val narrative: AnnotatedString,
    private val textAlign: TextAlign
) : @Composable (RowScope) -> Unit {
    @Composable override fun invoke(rowScope: RowScope) {
    // In preview the text stops at four lines instead of six, and the rest is ellipsized. Weight
    // with fill = false lets the text shrink to fit beside its siblings but never stretch wider
    // than its content.
    Text(
        text = narrative,
        style = MaterialTheme.typography.bodySmall,
        maxLines = if (isPreview) 4 else 6,
        overflow = TextOverflow.Ellipsis,
        textAlign = textAlign,
        modifier = with(rowScope) { Modifier.weight(1f, fill = false) }
    )
    }
}
