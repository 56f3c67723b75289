/*
 * Maps LOCAL to "Lokal"; every other TabRefreshSource value yields "Server".
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable

@Composable
internal fun SettingsScreenTabLabel(source: TabRefreshSource): String {
    return if (source == TabRefreshSource.LOCAL) "Lokal" else "Server"
}
