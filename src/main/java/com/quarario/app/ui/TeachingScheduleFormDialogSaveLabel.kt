/*
 * Shows the save button's label, switching to in-progress wording while isSaving is true.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.TeachingScheduleFormDialogSaveLabel(isSaving: Boolean) {
    Text(if (isSaving) "Menyimpan…" else "Simpan")
}
