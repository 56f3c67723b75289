/*
 * A callback that stores the given string as the selected musyrif, unchanged and untrimmed, in its
 * mutable state.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

private class SetSelectedMusyrifAction(private val selectedMusyrifState: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        val selectedMusyrifState = selectedMusyrifState
        selectedMusyrifState.value = it
    }
}
