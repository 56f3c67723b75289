/*
 * Function object that writes each string it receives into the shared noKK state.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class NoKkChangeHandler(private val noKK: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) { noKK.value = it }
}
