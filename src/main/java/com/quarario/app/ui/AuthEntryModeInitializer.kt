/*
 * Supplies a new Compose MutableState starting at AuthEntryMode.LOGIN each time this object is
 * invoked.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object AuthEntryModeInitializer : () -> MutableState<AuthEntryMode> {
    override fun invoke(): MutableState<AuthEntryMode> =
        mutableStateOf(AuthEntryMode.LOGIN)
}
