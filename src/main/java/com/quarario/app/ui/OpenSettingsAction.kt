package com.quarario.app.ui

import androidx.compose.runtime.MutableState

private class OpenSettingsAction(
    val showSettingsScreen: MutableState<Boolean>,
) : () -> Unit {
    /**
     * This only sets the flag to true; it never resets it.
     */
    override fun invoke() {
        showSettingsScreen.value = true
    }
}
