/*
 * Inverts the shared password visibility flag on each call, so it can serve directly as a click
 * handler.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

private class SecurePasswordFieldToggle(
    private val passwordVisible: MutableState<Boolean>
) : () -> Unit {
    
    override fun invoke() {
        val currentVisibility = passwordVisible.value
        passwordVisible.value = !currentVisibility
    }
}
