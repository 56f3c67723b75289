/*
 * Lazy-list item that puts the security rows under a fixed section title and passes the guest flag
 * through, so the content can disable its rows for guests.
 */
package com.quarario.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.quarario.app.data.AppSettings

internal class SecuritySectionItem(
    private val appSettings: AppSettings,
    private val dialog: MutableState<String?>,
    private val isGuestUser: Boolean
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        SettingsSection("Keamanan") {
            SecuritySectionContent(appSettings, dialog, isGuestUser).invoke(this)
        }
    }
}
