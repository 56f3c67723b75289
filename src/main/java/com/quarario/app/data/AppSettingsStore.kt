package com.quarario.app.data

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

/**
 * Settings persist under this file name, so renaming it loses saved values.
 */
private val Context.appSettingsDataStore by preferencesDataStore("app_user_settings")

/**
 * Copies only display and notification fields; PIN data and login history are left out.
 */
fun AppSettings.toUserServerSettings(): UserServerSettings {
    return UserServerSettings(
        themeMode = themeMode,
        fontScale = fontScale,
        languageTag = languageTag,
        notifications = notifications
    )
}
