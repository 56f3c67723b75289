/*
 * Stores the font scale locally, then calls saveCurrentToServer, reporting failure by toast.
 */
package com.quarario.app.ui

import android.content.Context
import android.widget.Toast

import com.quarario.app.data.AppFontScale
import com.quarario.app.data.AppSettingsStore
import com.quarario.app.data.UserSettingsRepository

internal suspend fun saveFontScale(
    store: AppSettingsStore,
    scale: AppFontScale,
    repository: UserSettingsRepository,
    context: Context,
) {
    store.setFontScale(scale)
    val result = repository.saveCurrentToServer()
    // Failure leaves the local change in place; result.message is shown in a long toast.
    if (!result.success) {
        Toast.makeText(context, result.message, Toast.LENGTH_LONG).show()
    }
}
