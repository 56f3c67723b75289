/*
 * Creates a fresh mutable string state, starting empty, each time it is invoked.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ImportNameInitializer : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
