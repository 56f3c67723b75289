/*
 * Click callback that opens the settings screen by setting its visibility flag to true.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class OpenSettingsAction(
    val showSettingsScreen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showSettingsScreen.value = true
    }
}
