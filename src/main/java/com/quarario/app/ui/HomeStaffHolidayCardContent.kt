/*
 * Draws one staff holiday schedule as a row. The left side is a column of text, and the right side
 * has edit and delete icon buttons only when canManageSchedule is true. The edit button stores the
 * schedule in the shared editTarget state, so whatever reads that state sees which schedule to
 * edit. The delete button hands the schedule's id to onDeleteSchedule. An instance is built with
 * its schedule and then called as a composable with a ColumnScope.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.quarario.app.data.StaffHolidaySchedule

internal class HomeStaffHolidayCardContent(
    private val canManageSchedule: Boolean,
    private val schedule: StaffHolidaySchedule,
    private val onDeleteSchedule: (String) -> Unit,
    private val editTarget: MutableState<StaffHolidaySchedule?>
) {
    @Composable
    operator fun invoke(card: ColumnScope) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1f lets the text column take all the width the buttons leave over, so long
            // text is cut at one line instead of pushing the buttons off the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(1.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Falls back to the username when no staff name is set
                Text(
                    text = if (schedule.staffName.isBlank()) schedule.username else schedule.staffName,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodySmall
                )
                // Only the exact value MINGGUAN shows as Mingguan; every other period type, blank
                // included, is labelled Bulanan.
                Text(
                    text = "@" + schedule.username + " • " + schedule.holidayDate + " • " + if (schedule.periodType == "MINGGUAN") "Mingguan" else "Bulanan",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    style = MaterialTheme.typography.labelSmall
                )
                // A blank note, empty or only whitespace, adds no third line.
                if (!schedule.note.isBlank()) {
                    Text(
                        text = schedule.note,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
            if (canManageSchedule) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(2.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Keyed on schedule, the lambda is rebuilt when the row shows another
                    // schedule, so a click never stores a stale one.
                    val onEdit = remember(schedule) { { editTarget.value = schedule } }
                    IconButton(
                        onClick = onEdit,
                        modifier = Modifier.size(32.dp)
                    ) {
                        Icon(Icons.Filled.Edit, contentDescription = null)
                    }
                    // Both keys are needed: a new callback or a new schedule gives a lambda that
                    // calls the current callback with the current id.
                    val onDelete = remember(onDeleteSchedule, schedule) { { onDeleteSchedule(schedule.id) } }
                    IconButton(
                        onClick = onDelete,
                        modifier = Modifier.size(32.dp)
                    ) {
                        Icon(Icons.Filled.Delete, contentDescription = null)
                    }
                }
            }
        }
    }
}
