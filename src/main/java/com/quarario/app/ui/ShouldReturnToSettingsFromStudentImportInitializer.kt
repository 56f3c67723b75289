/*
 * Creates a new Boolean MutableState starting at false on every invoke; instances share no value
 * between calls.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object ShouldReturnToSettingsFromStudentImportInitializer : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> =
        mutableStateOf(false)
}
