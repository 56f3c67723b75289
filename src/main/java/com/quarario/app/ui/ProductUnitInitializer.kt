/*
 * Supplies a fresh Compose text state preset to "pcs" for a product unit.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ProductUnitInitializer : () -> MutableState<String> {
    override fun invoke(): MutableState<String> {
        return mutableStateOf("pcs")
    }
}
