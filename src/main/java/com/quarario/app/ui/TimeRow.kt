/*
 * Places the start and end time fields in one row. Each field gets its own state's current text
 * and a callback that overwrites that state.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.TimeRow(
    startTime: MutableState<String>,
    endTime: MutableState<String>
) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        // Both fields get weight 1f, so they share the row width equally after the 8dp spacing.
        ScheduleTimeField("Mulai", startTime.value, { startTime.value = it }, Modifier.weight(1f))
        ScheduleTimeField("Selesai", endTime.value, { endTime.value = it }, Modifier.weight(1f))
    }
}
