/*
 * Returns a save action that adds the typed activity kind to a pipe-delimited list, selects it
 * under attendance type ACTIVITY, then clears the input and hides the dialog.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun ActivityKindSaver(
    newActivityKindInput: MutableState<String>,
    customActivityKindsRaw: MutableState<String>,
    selectedActivityKind: MutableState<String>,
    selectedAttendanceTypeName: MutableState<String>,
    showAddActivityKindDialog: MutableState<Boolean>,
): () -> Unit {
    return {
        val normalized = newActivityKindInput.value.trim()
        // Blank or whitespace-only input is ignored: nothing changes and the dialog stays open.
        if (normalized.isNotBlank()) {
            // Example: stored " a|b||" with input "b" becomes "a|b", because pieces are trimmed,
            // empties dropped, and duplicates removed in first-seen order.
            val updated = customActivityKindsRaw.value
                .split("|")
                .map { it.trim() }
                .filter { it.isNotBlank() }
                .plus(normalized)
                .distinct()
                .joinToString("|")
            customActivityKindsRaw.value = updated
            selectedActivityKind.value = normalized
            selectedAttendanceTypeName.value = "ACTIVITY"
            newActivityKindInput.value = ""
            showAddActivityKindDialog.value = false
        }
    }
}
