/*
 * Stores notification preferences locally, then calls saveCurrentToServer; a failed result
 * surfaces as a long toast.
 */
package com.quarario.app.ui

import android.content.Context
import android.widget.Toast

import com.quarario.app.data.AppSettingsStore
import com.quarario.app.data.NotificationPreferences
import com.quarario.app.data.UserSettingsRepository

internal suspend fun saveNotificationPreferences(
    store: AppSettingsStore,
    preferences: NotificationPreferences,
    repository: UserSettingsRepository,
    context: Context,
) {
    store.setNotifications(preferences)
    val result = repository.saveCurrentToServer()
    // No rollback on failure: the local preferences stay set even when the server save fails.
    if (!result.success) {
        Toast.makeText(context, result.message, Toast.LENGTH_LONG).show()
    }
}
