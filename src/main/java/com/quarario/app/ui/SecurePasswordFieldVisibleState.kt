/*
 * Creates a visibility flag that starts hidden; each call returns a separate state object.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object SecurePasswordFieldVisibleState : () -> MutableState<Boolean> {
    
    override fun invoke(): MutableState<Boolean> {
        return mutableStateOf(false)
    }
}
