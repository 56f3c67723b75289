/*
 * Lays out two equal-width single-line text fields side by side, one for the academic year and one
 * for the semester. Each field reads and writes its own caller-owned MutableState, so edits flow
 * straight back to the caller.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun AcademicYearSemesterRow(
    academicYear: MutableState<String>,
    semester: MutableState<String>
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Weight 1f on both fields splits the row evenly whatever their contents, and typed text
        // is stored unfiltered.
        OutlinedTextField(
            value = academicYear.value,
            onValueChange = { academicYear.value = it },
            modifier = Modifier.weight(1f),
            label = { Text("Tahun Ajaran") },
            singleLine = true
        )
        OutlinedTextField(
            value = semester.value,
            onValueChange = { semester.value = it },
            modifier = Modifier.weight(1f),
            label = { Text("Semester") },
            singleLine = true
        )
    }
}
