/*
 * Suspends while the PIN is stored locally; no server save or toast follows.
 */
package com.quarario.app.ui

import com.quarario.app.data.AppSettingsStore

internal suspend fun savePin(
    store: AppSettingsStore,
    pin: String,
) {
    store.setPin(pin)
}
