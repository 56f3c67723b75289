/*
 * Adds edit and delete entries to a column-scoped dropdown menu, each with shared text and icon
 * values and a click action built from its callback plus the showActions state.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun ColumnScope.TeachingScheduleCardMenuContent(
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    showActions: MutableState<Boolean>
) {
    // The click action is remembered and keyed on onEdit, so it is rebuilt only when that callback
    // changes.
    DropdownMenuItem(text = DropdownEditText, onClick = remember(onEdit) { DropdownEditAction(onEdit, showActions) }, leadingIcon = DropdownEditIcon)
    DropdownMenuItem(text = DropdownDeleteText, onClick = remember(onDelete) { DropdownDeleteAction(onDelete, showActions) }, leadingIcon = DropdownDeleteIcon)
}
