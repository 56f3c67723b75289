/*
 * Renders one message with 16 dp padding in the theme's body-medium style, as the body of a
 * column-scoped container such as the empty-list card.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class EmptyMessageContent(
    private val emptyMessage: String
) {
    @Composable
    fun invoke(scope: ColumnScope) {
        Text(
            text = emptyMessage,
            modifier = Modifier.padding(16.dp),
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
