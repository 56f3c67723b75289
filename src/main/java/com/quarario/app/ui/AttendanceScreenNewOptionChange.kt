/*
 * Text-change callback that writes each edit of the new-option field into the shared input state.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class AttendanceScreenNewOptionChange(
    val newOptionInputDelegate: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        newOptionInputDelegate.value = value
    }
}
