/*
 * Writes "GAJI" into the shared staff tab mode state, so Compose readers of it recompose.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class ShowStaffGajiTab(private val staffTabMode: MutableState<String>) : () -> Unit {
    override fun invoke() {
        staffTabMode.value = "GAJI"
    }
}
