/*
 * Renders an attendance card where the user picks a halaqoh group, then saves or cancels. Content
 * reads the group list and the selected id while composing, so a change to either redraws the
 * card. The selected id is matched against the list to find the current group. That group sets the
 * read-only field text and whether saving is enabled. The chips and both buttons hand their click
 * work to callback objects built here.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.quarario.app.R
import com.quarario.app.data.HalaqohGroupUi

/**
 * The states are owned by the caller; this class reads them and passes the selected-id holder on
 * to each chip's callback.
 */
class AttendanceGroupItem(
   private val halaqohGroups: State<List<HalaqohGroupUi>>,
   private val selectedHalaqohGroupId: MutableState<String>,
   private val viewModel: AttendanceViewModel
)
 {
    /**
     * Declared on LazyItemScope, so it can only be called from inside a lazy list item block.
     */
    @Composable
    fun LazyItemScope.Content() {
        Card(
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f)
            )
        ) {
            Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    stringResource(R.string.attendance_halaqoh_attendance_title),
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleMedium
                )
                Text(
                    stringResource(R.string.attendance_halaqoh_attendance_desc),
                    style = MaterialTheme.typography.bodySmall,
                    color = Color(0xFF6B7280)
                )
                // Null when no group has the selected id, for example ids "a" and "b" with
                // selection "c"; then the field shows an empty string and Save is disabled.
                val selectedHalaqohGroup = halaqohGroups.value.firstOrNull { it.id == selectedHalaqohGroupId.value }
                OutlinedTextField(
                    value = selectedHalaqohGroup?.name ?: "",
                    onValueChange = AttendanceGroupFieldChange,
                    modifier = Modifier.fillMaxWidth(),
                    readOnly = true,
                    label = { Text(stringResource(R.string.attendance_halaqoh_field_label)) }
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Only the first five groups get chips; with seven groups, a selected sixth or
                    // seventh still shows in the field but has no chip.
                    halaqohGroups.value.take(5).forEach { group ->
                        val selectGroup = remember(selectedHalaqohGroupId, group) {
                            AttendanceChipSelect(group, selectedHalaqohGroupId)
                        }
                        AssistChip(
                            onClick = selectGroup,
                            label = { Text(group.name) }
                        )
                    }
                }
                // The action is built with the group found at composition time, which may be null;
                // the enabled flag keeps the button from firing then.
                Button(
                    onClick = AttendanceSaveAction(selectedHalaqohGroup, viewModel),
                    modifier = Modifier.fillMaxWidth(),
                    enabled = selectedHalaqohGroup != null,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFF0EA5A4),
                        contentColor = Color.White
                    )
                ) { Text(stringResource(R.string.attendance_action_save)) }
                OutlinedButton(
                    onClick = AttendanceCancelAction(viewModel),
                    modifier = Modifier.fillMaxWidth()
                ) { Text(stringResource(R.string.attendance_action_cancel)) }
            }
        }
    }
}
