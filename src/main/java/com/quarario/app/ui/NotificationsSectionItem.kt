/*
 * Lazy-list item that places the notifications content under a fixed section title, building a
 * fresh content object on each composition and running it with the section's column receiver.
 */
package com.quarario.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.quarario.app.data.AppSettings

internal class NotificationsSectionItem(
    private val dialog: MutableState<String?>,
    private val appSettings: AppSettings
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        SettingsSection("Notifikasi") { NotificationsSectionContent(dialog, appSettings).invoke(this) }
    }
}
