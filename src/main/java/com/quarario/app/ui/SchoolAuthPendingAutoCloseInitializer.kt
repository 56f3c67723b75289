/*
 * Creates a fresh Boolean MutableState initialised to false on every invoke, independent of
 * earlier ones.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object SchoolAuthPendingAutoCloseInitializer : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> =
        mutableStateOf(false)
}
