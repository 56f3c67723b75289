/*
 * A text-field change callback that forwards each new value to writeProductUnit.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

class ProductUnitChanged(
    private val productUnit: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        writeProductUnit(productUnit, it)
    }
}
