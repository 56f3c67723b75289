/*
 * Click handler that flips the shared dataKaryawanExpanded flag by reading it and writing its
 * negation.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class ToggleDataKaryawanButton(
    private val dataKaryawanExpanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setDataKaryawanExpanded(dataKaryawanExpanded, !readDataKaryawanExpanded(dataKaryawanExpanded))
    }
}
