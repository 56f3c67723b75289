/*
 * Creates a fresh Boolean MutableState starting at false on every invoke, separate from any
 * earlier instance.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object ShouldReturnToSettingsFromPasswordDialogInitializer : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> =
        mutableStateOf(false)
}
