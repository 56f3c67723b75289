/*
 * Writes this action's fixed token into the shared expanded-menu state, replacing whatever token
 * it held.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class ExpandMenuForTokenAction(
    private val token: String,
    private val expandedMenuToken: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        expandedMenuToken.value = token
    }
}
