/*
 * Supplies a fresh Boolean MutableState set to false whenever this private factory object is
 * invoked.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object ShouldReturnToSettingsFromSyncDialogInitializer : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> =
        mutableStateOf(false)
}
