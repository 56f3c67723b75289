/*
 * A callback that writes each text value it receives into the halaqoh level state, replacing the
 * previous value.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

private class SetHalaqohLevelAction(private val halaqohLevelState: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        val halaqohLevelState = halaqohLevelState
        halaqohLevelState.value = it
    }
}
