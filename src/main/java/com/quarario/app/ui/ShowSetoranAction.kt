/*
 * Selects setoran mode by writing SETORAN into the shared screen mode state, replacing whatever
 * mode was set.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class ShowSetoranAction(private val screenModeState: MutableState<AttendanceScreenMode>) : () -> Unit {
    override fun invoke() {
        val screenModeState = screenModeState
        screenModeState.value = AttendanceScreenMode.SETORAN
    }
}
