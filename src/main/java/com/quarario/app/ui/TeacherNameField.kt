/*
 * Shows the teacher name in a read-only, full-width field, falling back to the current username
 * when the stored name is blank.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

internal class TeacherNameField(
    private val teacherName: MutableState<String>,
    private val currentUsername: String,
) {
    @Composable
    operator fun invoke() {
        // ifBlank also treats whitespace-only names as blank, and the fallback is only displayed
        // while teacherName is left unchanged.
        val displayValue = teacherName.value.ifBlank { currentUsername }
        OutlinedTextField(
            value = displayValue,
            onValueChange = NoOpStringHandler,
            modifier = Modifier.fillMaxWidth(),
            readOnly = true,
            label = { Text("Nama Guru") },
        )
    }
}
