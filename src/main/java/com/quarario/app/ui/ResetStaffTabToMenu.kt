/*
 * Each invoke writes "MENU" back into the shared staff tab mode Compose state.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

private class ResetStaffTabToMenu(private val staffTabMode: MutableState<String>) : () -> Unit {
    override fun invoke() {
        staffTabMode.value = "MENU"
    }
}
