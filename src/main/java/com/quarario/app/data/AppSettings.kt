/*
 * Immutable snapshot of appearance, language, notification, PIN and login-history settings,
 * changed by copying rather than mutation.
 */
package com.quarario.app.data

data class AppSettings(
    val themeMode: AppThemeMode = AppThemeMode.SYSTEM,
    val fontScale: AppFontScale = AppFontScale.NORMAL,
    val languageTag: String = "id",
    val notifications: NotificationPreferences = NotificationPreferences(),
    val pinEnabled: Boolean = false,
    val pinSalt: String = "",
    val pinHash: String = "",
    val loginHistory: List<LoginHistoryEntry> = emptyList()
)
