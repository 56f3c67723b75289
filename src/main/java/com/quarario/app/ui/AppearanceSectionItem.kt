/*
 * Lazy-list item that wraps the appearance rows in a section with a fixed title, building a fresh
 * content object on each composition and running it with the section's column receiver.
 */
package com.quarario.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.quarario.app.data.AppSettings

internal class AppearanceSectionItem(
    private val appSettings: AppSettings,
    private val dialog: MutableState<String?>,
    private val currentLanguage: AppLanguage
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        SettingsSection("Tampilan") { AppearanceSectionContent(appSettings, dialog, currentLanguage).invoke(this) }
    }
}
