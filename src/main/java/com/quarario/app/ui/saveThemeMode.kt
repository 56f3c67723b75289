/*
 * Stores the theme mode locally, then calls saveCurrentToServer, showing result.message in a toast
 * on failure.
 */
package com.quarario.app.ui

import android.content.Context
import android.widget.Toast

import com.quarario.app.data.AppSettingsStore
import com.quarario.app.data.AppThemeMode
import com.quarario.app.data.UserSettingsRepository

internal suspend fun saveThemeMode(
    store: AppSettingsStore,
    mode: AppThemeMode,
    repository: UserSettingsRepository,
    context: Context,
) {
    store.setThemeMode(mode)
    val result = repository.saveCurrentToServer()
    // The local theme stays changed when the save fails; nothing is reverted.
    if (!result.success) {
        Toast.makeText(context, result.message, Toast.LENGTH_LONG).show()
    }
}
