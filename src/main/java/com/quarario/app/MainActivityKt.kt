package com.quarario.app

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.quarario.app.data.AppUpdateInfo

@Composable
private fun AppUpdateDialog(
    info: AppUpdateInfo,
    onLater: () -> Unit,
    onUpdate: () -> Unit,
) {
    // 5 is the version code of this build
    val mandatory = info.isMandatoryFor(5)
    // When the update is mandatory, back presses and outside taps do nothing and no dismiss button
    // is shown, so the dialog stays open until the user updates.
    AlertDialog(
        onDismissRequest = { if (!mandatory) onLater() },
        title = { Text(stringResource(R.string.app_update_title, info.latestVersionName)) },
        text = {
            val extra = buildString {
                append(stringResource(R.string.app_update_message))
                // Blank release notes are skipped so the message never ends with an empty
                // paragraph.
                if (info.releaseNotes.isNotBlank()) {
                    append("\n\n")
                    append(info.releaseNotes)
                }
                if (mandatory) {
                    append("\n\n")
                    append(stringResource(R.string.app_update_required))
                }
            }
            Text(extra)
        },
        confirmButton = {
            TextButton(onClick = onUpdate) { Text(stringResource(R.string.app_update_download)) }
        },
        dismissButton = if (mandatory) null else {
            { TextButton(onClick = onLater) { Text(stringResource(R.string.not_now)) } }
        },
    )
}
