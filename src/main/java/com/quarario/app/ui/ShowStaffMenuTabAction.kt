/*
 * Callback that switches the staff tab mode state to the string "MENU".
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class ShowStaffMenuTabAction(
    private val staffTabMode: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        staffTabMode.value = "MENU"
    }
}
