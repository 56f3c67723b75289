/*
 * Stores the new value as the text held in the given start-time state.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

private fun OnStartTimeChange(startTime: MutableState<String>, value: String) {
    startTime.value = value
}
