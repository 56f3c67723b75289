/*
 * Renders the notifications section body: one row that sets the shared dialog key to
 * "notifications" when tapped, followed by a small line of text summarizing the current
 * notification settings.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Notifications
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.quarario.app.data.AppSettings

internal class NotificationsSectionContent(
    private val dialog: MutableState<String?>,
    private val appSettings: AppSettings
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        SettingsAction(
                "Atur jenis, kanal, dan jam senyap",
                Icons.Rounded.Notifications,
                NotificationsDialogAction(dialog)
        )
        // The summary is computed again from appSettings.notifications each time this runs, so it
        // shows whatever settings object the caller passed in.
        Text(
                notificationSummary(appSettings.notifications),
                style = MaterialTheme.typography.bodySmall
        )
    }
}
