/*
 * Renders a month key as one line of text formatted by MonthKeyFormatter, ending in an ellipsis
 * when it is too long.
 */
package com.quarario.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import com.quarario.app.data.MonthKeyFormatter

@Composable
internal fun MonthLabel(monthKey: String) {
    Text(
        text = MonthKeyFormatter.monthLabel(monthKey),
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
    )
}
