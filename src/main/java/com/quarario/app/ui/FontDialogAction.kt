/*
 * Click handler that sets the shared dialog key to "font", replacing any previous key.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class FontDialogAction(private val dialog: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        dialog.value = "font"
    }
}
