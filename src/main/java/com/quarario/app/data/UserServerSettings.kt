/*
 * Bundles theme, font scale, language tag and notification preferences; every field has a default,
 * so UserServerSettings() needs no arguments.
 */
package com.quarario.app.data

data class UserServerSettings(
    val themeMode: AppThemeMode = AppThemeMode.SYSTEM,
    val fontScale: AppFontScale = AppFontScale.NORMAL,
    val languageTag: String = "id",
    val notifications: NotificationPreferences = NotificationPreferences()
)
