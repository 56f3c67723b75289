/*
 * Reads pinState at call time and passes that text to the onSet callback.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class PinSettingsConfirmAction(private val onSet: (String) -> Unit, private val pinState: MutableState<String>) : Function0<Unit> {
    override fun invoke() {
        onSet(pinState.value)
    }
}
