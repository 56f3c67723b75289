/*
 * Draws a full-width sync button that calls syncManager.syncStudents() in a coroutine tied to this
 * composition. While the call runs it shows a spinner. Afterwards it shows how many records were
 * sent, received and in conflict, plus the error message if the call threw. All five values are
 * remembered state, so they survive recomposition and each change redraws the column.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.quarario.app.data.StudentSyncManager

import kotlinx.coroutines.launch

@Composable
fun StudentSyncButton(
    syncManager: StudentSyncManager,
    modifier: Modifier = Modifier
) {
    // Drives both the enabled flag on the button and the spinner branch below, so the button stays
    // disabled while a sync runs.
    var isSyncing by remember { mutableStateOf(false) }
    var sentCount by remember { mutableStateOf(0) }
    var receivedCount by remember { mutableStateOf(0) }
    var conflictCount by remember { mutableStateOf(0) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Button(
            onClick = {
                scope.launch {
                    // Counts and error are reset before the call, so a failed run shows zeros
                    // rather than the previous run's counts.
                    isSyncing = true
                    errorMessage = null
                    sentCount = 0
                    receivedCount = 0
                    conflictCount = 0
                    runCatching { syncManager.syncStudents() }
                        .onSuccess { summary ->
                            sentCount = summary.pushed
                            receivedCount = summary.pulled
                            conflictCount = summary.conflicts
                        }
                        .onFailure { error ->
                            errorMessage = error.message ?: "Sinkronisasi gagal."
                        }
                    isSyncing = false
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !isSyncing
        ) {
            Text("Sinkron Sekarang")
        }
        // On failure the counters stay at the zeros set above.
        if (isSyncing) {
            CircularProgressIndicator()
            Text("Menyinkronkan data siswa...", style = MaterialTheme.typography.bodySmall)
        } else {
            Text("Data dikirim: $sentCount")
            Text("Data diterima: $receivedCount")
            Text("Konflik: $conflictCount")
        }
        // Shown regardless of isSyncing; cleared when the next attempt starts.
        errorMessage?.let { message ->
            Text(message, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
        }
    }
}
