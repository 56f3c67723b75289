/*
 * Renders the appearance rows of the settings screen (theme, font size and language), each
 * labelled with its current value from appSettings and, when tapped, setting the shared dialog key
 * to "theme", "font" or "language". The class is a composable function over ColumnScope, so a
 * section calls it directly with its own column receiver.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Brightness6
import androidx.compose.material.icons.rounded.FontDownload
import androidx.compose.material.icons.rounded.Language
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource

import com.quarario.app.R
import com.quarario.app.data.AppSettings

internal class AppearanceSectionContent(
    private val appSettings: AppSettings,
    private val dialog: MutableState<String?>,
    private val currentLanguage: AppLanguage
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        SettingsAction(
                "Tema: ${themeLabel(appSettings.themeMode)}",
                Icons.Rounded.Brightness6,
                ThemeDialogAction(dialog)
        )
        SettingsAction(
                "Ukuran font: ${fontLabel(appSettings.fontScale)}",
                Icons.Rounded.FontDownload,
                FontDialogAction(dialog)
        )
        // Unlike the other two rows, this label comes from string resources, with the current
        // language's own resource label passed as the format argument.
        SettingsAction(
                stringResource(
                        R.string.settings_change_language,
                        stringResource(currentLanguage.labelResId)
                ),
                Icons.Rounded.Language,
                LanguageDialogAction(dialog)
        )
    }
}
