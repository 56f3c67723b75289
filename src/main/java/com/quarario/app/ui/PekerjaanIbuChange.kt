/*
 * A (String) -> Unit callback that writes each received string into pekerjaanIbu.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

class PekerjaanIbuChange(private val pekerjaanIbu: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        pekerjaanIbu.value = it
    }
}
