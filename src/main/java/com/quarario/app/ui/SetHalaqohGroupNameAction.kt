/*
 * A callback that writes each text value it receives into the halaqoh group name state, replacing
 * the previous value.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

private class SetHalaqohGroupNameAction(private val halaqohGroupNameState: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        val halaqohGroupNameState = halaqohGroupNameState
        halaqohGroupNameState.value = it
    }
}
