/*
 * Private handler with the same flip on dataKaryawanExpanded: it reads the flag, then writes its
 * negation.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

private class ToggleDataKaryawanExpanded(
    private val dataKaryawanExpanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setDataKaryawanExpanded(dataKaryawanExpanded, !readDataKaryawanExpanded(dataKaryawanExpanded))
    }
}
