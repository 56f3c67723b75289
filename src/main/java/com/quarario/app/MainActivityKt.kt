/*
 * Shows a dialog offering an app update, titled with the latest version name. Its message joins a
 * base text, any release notes and, for a mandatory update, a required-update notice. The
 * mandatory flag also decides whether the dialog can be dismissed at all.
 */
package com.quarario.app

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.quarario.app.data.AppUpdateInfo

@Composable
fun AppUpdateDialog(
    update: AppUpdateInfo,
    onDismiss: () -> Unit,
    onDownload: () -> Unit,
) {
    // 5 is the version code of this build
    val mandatory = update.isMandatoryFor(5)
    // When mandatory, back presses and outside taps do nothing and no dismiss button is shown, so
    // downloading is the only action offered.
    AlertDialog(
        onDismissRequest = { if (!mandatory) onDismiss() },
        title = { Text(stringResource(R.string.app_update_title, update.latestVersionName)) },
        text = {
            val extra = buildString {
                append(stringResource(R.string.app_update_message))
                // Blank notes are skipped so the message ends without an empty trailing paragraph.
                if (update.releaseNotes.isNotBlank()) {
                    append("\n\n")
                    append(update.releaseNotes)
                }
                if (mandatory) {
                    append("\n\n")
                    append(stringResource(R.string.app_update_required))
                }
            }
            Text(extra)
        },
        confirmButton = {
            TextButton(onClick = onDownload) { Text(stringResource(R.string.app_update_download)) }
        },
        dismissButton = if (mandatory) null else {
            { TextButton(onClick = onDismiss) { Text(stringResource(R.string.not_now)) } }
        },
    )
}
