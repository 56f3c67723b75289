/*
 * Stores each picked date string in the shared input state, then passes that same string to the
 * change callback.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class AttendanceScreenDateSelectorCardLambda(
    private val onDateChanged: (String) -> Unit,
    private val dateInput: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        dateInput.value = it
        onDateChanged(it)
    }
}
