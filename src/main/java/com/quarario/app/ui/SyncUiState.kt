/*
 * Names five states a sync can be in, from idle through failed.
 */
package com.quarario.app.ui

enum class SyncUiState {
    IDLE,
    PENDING,
    SYNCING,
    SYNCED,
    FAILED
}
