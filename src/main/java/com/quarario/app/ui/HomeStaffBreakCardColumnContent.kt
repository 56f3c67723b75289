/*
 * Renders one staff break schedule as a single full-width row, with text on the left and, when
 * management is allowed, edit and delete icon buttons on the right. The edit button's handler gets
 * the schedule and the caller's editTarget state. The delete button's handler gets the schedule
 * and onDeleteSchedule. Both handlers are remembered, so they are rebuilt only when their keys
 * change. invoke is a ColumnScope extension, so it must be called from inside a Column.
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
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Edit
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
import com.quarario.app.data.StaffBreakSchedule

/**
 * Holds what one row needs: canManageSchedule decides whether the buttons appear, and editTarget
 * is a state owned by the caller that is shared with the edit handler.
 */
internal class HomeStaffBreakCardColumnContent(
    private val canManageSchedule: Boolean,
    private val schedule: StaffBreakSchedule,
    private val onDeleteSchedule: (String) -> Unit,
    private val editTarget: MutableState<StaffBreakSchedule?>
) {
    // Card content for a single break schedule row
    @Composable
    fun ColumnScope.invoke() {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 10.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // weight(1f) makes the text column take whatever width the buttons leave, so
                    // long names are clipped by maxLines rather than pushing the buttons off the
                    // row.
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(1.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Falls back to the username when staffName is empty or only whitespace,
                        // so a schedule with staffName " " shows its username here.
                        Text(
                            schedule.staffName.ifBlank { schedule.username },
                            fontWeight = FontWeight.SemiBold,
                            maxLines = 1,
                            style = MaterialTheme.typography.bodySmall
                        )
                        // The start and end times are shown exactly as stored, with no formatting,
                        // for example "@user • 12:00-12:30".
                        Text(
                            "@${schedule.username} • ${schedule.breakStartTime}-${schedule.breakEndTime}",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            maxLines = 1,
                            style = MaterialTheme.typography.labelSmall
                        )
                        // A blank note adds no line at all, so the row shows two lines of text
                        // instead of three.
                        if (schedule.note.isNotBlank()) {
                            Text(
                                schedule.note,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                maxLines = 1,
                                style = MaterialTheme.typography.labelSmall
                            )
                        }
                    }
                    // Without manage permission, no buttons are shown and the text column fills
                    // the whole row.
                    if (canManageSchedule) {
                        Row(horizontalArrangement = Arrangement.spacedBy(2.dp), verticalAlignment = Alignment.CenterVertically) {
                            IconButton(
                                onClick = remember(schedule) {
                                    HomeStaffBreakEditAction(schedule = schedule, editTarget = editTarget)
                                },
                                modifier = Modifier.size(32.dp)
                            ) { Icon(Icons.Rounded.Edit, contentDescription = "Edit", modifier = Modifier.size(16.dp)) }
                            IconButton(
                                onClick = remember(onDeleteSchedule, schedule) {
                                    HomeStaffBreakDeleteAction(onDeleteSchedule = onDeleteSchedule, schedule = schedule)
                                },
                                modifier = Modifier.size(32.dp)
                            ) { Icon(Icons.Rounded.Delete, contentDescription = "Delete", modifier = Modifier.size(16.dp)) }
                        }
                    }
                }
    }
}
