/*
 * Stores a selected option key as the day number, ignoring the display text.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class DayChangeHandler(
    private val day: MutableState<Int>
) : (String, String) -> Unit {
    override fun invoke(key: String, textValue: String) {
        day.value = key.toInt()
    }
}
