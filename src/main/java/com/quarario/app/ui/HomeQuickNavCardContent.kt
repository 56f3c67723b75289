/*
 * Draws one quick-navigation tile, an icon above a one-line label, both taken from a HomeNavAction
 * and both coloured by whether that action is selected. The class holds the action and offers a
 * composable extension on ColumnScope.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

internal class HomeQuickNavCardContent(
    private val action: HomeNavAction
) {
    /**
     * Being a member extension, Content can only be called where both a ColumnScope and this
     * instance are receivers, for example inside with(instance) in a column.
     */
    @Composable
    fun ColumnScope.Content() {
        // Fills the given space and centres the stack both ways, keeping icon and label centred in
        // the tile.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 4.dp, vertical = 5.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(
                imageVector = action.icon,
                contentDescription = action.label,
                modifier = Modifier.size(19.dp),
                tint = if (action.selected) {
                    MaterialTheme.colorScheme.onPrimary
                } else {
                    MaterialTheme.colorScheme.onPrimaryContainer
                }
            )
            Spacer(modifier = Modifier.height(2.dp))
            // One line with ellipsis stops a long label from growing the tile.
            Text(
                text = action.label,
                style = MaterialTheme.typography.labelSmall,
                color = if (action.selected) {
                    MaterialTheme.colorScheme.onPrimary
                } else {
                    MaterialTheme.colorScheme.onPrimaryContainer
                },
                fontWeight = FontWeight.Medium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}
