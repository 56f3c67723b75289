/*
 * Resets the shared expanded-menu token to the empty string, its starting value.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class CollapseExpandedMenuAction(
    private val expandedMenuToken: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        expandedMenuToken.value = ""
    }
}
