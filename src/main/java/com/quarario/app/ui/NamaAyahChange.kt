/*
 * A (String) -> Unit callback that writes each received string into namaAyah.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

class NamaAyahChange(private val namaAyah: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        namaAyah.value = it
    }
}
