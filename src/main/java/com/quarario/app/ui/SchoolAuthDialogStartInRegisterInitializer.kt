/*
 * Returns a new Boolean MutableState that starts at false each time this object is invoked.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object SchoolAuthDialogStartInRegisterInitializer : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> =
        mutableStateOf(false)
}
