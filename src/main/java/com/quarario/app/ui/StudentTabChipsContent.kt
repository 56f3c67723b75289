/*
 * Draws two filter chips side by side that switch a shared student tab mode between "DATA" and
 * "ATTENDANCE". Each chip shows as selected only when the state holds exactly its value, so any
 * other string leaves both unselected. Clicking a chip writes its value back into the same state,
 * which redraws both chips.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.LineAxis
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun ColumnScope.StudentTabChipsContent(
    studentTabMode: MutableState<String>
) {
    Row(
        modifier = Modifier.padding(6.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        FilterChip(
            selected = studentTabMode.value == "DATA",
            onClick = { studentTabMode.value = "DATA" },
            label = { Text("داده ها") },
            modifier = Modifier.weight(1f),
            leadingIcon = { Icon(Icons.Default.Edit, contentDescription = null) }
        )
        FilterChip(
            selected = studentTabMode.value == "ATTENDANCE",
            onClick = { studentTabMode.value = "ATTENDANCE" },
            label = { Text("کارنامه حضور") },
            modifier = Modifier.weight(1f),
            leadingIcon = { Icon(Icons.Default.LineAxis, contentDescription = null) }
        )
    }
}
