/*
 * Shows a single full-width, single-line field that reads its text from the caller's subject state
 * and writes every edit back into it.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

@Composable
internal fun LazyItemScope.SubjectField(subject: MutableState<String>) {
    // If onValueChange did not write to the state, the field would keep showing the old text.
    OutlinedTextField(
        value = subject.value,
        onValueChange = { subject.value = it },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Mata Pelajaran") },
        singleLine = true
    )
}
