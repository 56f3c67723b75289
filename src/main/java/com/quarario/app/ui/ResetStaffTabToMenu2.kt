/*
 * Each invoke resets the shared staff tab mode Compose state to "MENU".
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

private class ResetStaffTabToMenu2(private val staffTabMode: MutableState<String>) : () -> Unit {
    override fun invoke() {
        staffTabMode.value = "MENU"
    }
}
