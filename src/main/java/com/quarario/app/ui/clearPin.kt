/*
 * Suspends while AppSettingsStore.clearPin runs; no server save or user feedback follows.
 */
package com.quarario.app.ui

import com.quarario.app.data.AppSettingsStore

internal suspend fun clearPin(store: AppSettingsStore) {
    store.clearPin()
}
