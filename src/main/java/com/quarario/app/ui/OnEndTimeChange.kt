/*
 * Stores the new value as the text held in the given end-time state.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

private fun OnEndTimeChange(endTime: MutableState<String>, value: String) {
    endTime.value = value
}
