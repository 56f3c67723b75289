/*
 * Lays out two single-line text fields side by side, and each is bound both ways to its own
 * caller-owned string state. An edit writes straight into that state, and recomposition shows the
 * stored text back in the field.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.PeriodRow(
    periodStart: MutableState<String>,
    periodEnd: MutableState<String>
) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        // The number keyboard is only an input hint, so each edit is stored exactly as typed.
        // Digits are not guaranteed, and whoever reads the state must parse it.
        OutlinedTextField(
            value = periodStart.value,
            onValueChange = { periodStart.value = it },
            modifier = Modifier.weight(1f),
            label = { Text("Jam ke (awal)") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true
        )
        // Both fields use weight 1f, so they split the row width evenly after the 8dp gap.
        OutlinedTextField(
            value = periodEnd.value,
            onValueChange = { periodEnd.value = it },
            modifier = Modifier.weight(1f),
            label = { Text("Jam ke (akhir)") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true
        )
    }
}
