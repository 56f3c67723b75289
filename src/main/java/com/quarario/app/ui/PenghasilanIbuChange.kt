/*
 * A (String) -> Unit callback that writes each received string into penghasilanIbu.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

class PenghasilanIbuChange(private val penghasilanIbu: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        penghasilanIbu.value = it
    }
}
