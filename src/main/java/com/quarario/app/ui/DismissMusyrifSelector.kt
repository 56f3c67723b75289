/*
 * Dismiss callback that sets the musyrif selector flag to false, closing the selector.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class DismissMusyrifSelector(
    private val showMusyrifSelector: MutableState<Boolean>
) : Function0<Unit> {

    override fun invoke() {
        showMusyrifSelector.value = false
    }
}
