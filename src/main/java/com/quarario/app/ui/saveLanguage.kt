/*
 * Saves the language's tag locally, then calls saveCurrentToServer and reports failure by toast.
 */
package com.quarario.app.ui

import android.content.Context
import android.widget.Toast

import com.quarario.app.data.AppSettingsStore
import com.quarario.app.data.UserSettingsRepository

internal suspend fun saveLanguage(
    store: AppSettingsStore,
    language: AppLanguage,
    repository: UserSettingsRepository,
    context: Context,
) {
    // Only languageTag is stored, not the AppLanguage value itself.
    store.setLanguageTag(language.languageTag)
    val result = repository.saveCurrentToServer()
    if (!result.success) {
        Toast.makeText(context, result.message, Toast.LENGTH_LONG).show()
    }
}
