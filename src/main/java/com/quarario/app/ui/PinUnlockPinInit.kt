/*
 * Each invocation creates a separate MutableState of String whose starting value is empty.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object PinUnlockPinInit : Function0<MutableState<String>> {
    override fun invoke(): MutableState<String> {
        return mutableStateOf("")
    }
}
