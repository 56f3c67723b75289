/*
 * Function object that writes each string it receives straight into the rombel state holder.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class RombelChangeHandler(private val rombel: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) { rombel.value = it }
}
