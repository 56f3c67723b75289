/*
 * Clears the shared pending-deletion username to null without invoking any delete callback.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class CancelDeleteAction(
    private val deletingUsername: MutableState<String?>,
) : () -> Unit {
    override fun invoke(): Unit {
        deletingUsername.value = null
    }
}
