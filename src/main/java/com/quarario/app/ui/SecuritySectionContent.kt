/*
 * Renders the security rows: an app PIN row whose label depends on whether a PIN is already
 * enabled, and a login history row. When tapped, they set the shared dialog key to "pin" or
 * "history". Both rows take their enabled state from the same guest flag.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.History
import androidx.compose.material.icons.rounded.Security
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.quarario.app.data.AppSettings

internal class SecuritySectionContent(
    private val appSettings: AppSettings,
    private val dialog: MutableState<String?>,
    private val isGuestUser: Boolean
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        // Security actions are unavailable to guest users
        SettingsAction(
                if (appSettings.pinEnabled) "PIN aplikasi aktif"
                else "Aktifkan PIN aplikasi",
                Icons.Rounded.Security,
                PinDialogAction(dialog),
                enabled = !isGuestUser
        )
        // The history label is fixed, while the PIN label above switches on
        // appSettings.pinEnabled.
        SettingsAction(
                "Riwayat login",
                Icons.Rounded.History,
                HistoryDialogAction(dialog),
                enabled = !isGuestUser
        )
    }
}
