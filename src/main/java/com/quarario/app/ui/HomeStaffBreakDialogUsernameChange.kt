/*
 * Text-change handler that writes each new username straight into the shared state, with no
 * trimming.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

import kotlin.Unit

internal class HomeStaffBreakDialogUsernameChange(
    private val username: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
                            username.value = it
    }
}
