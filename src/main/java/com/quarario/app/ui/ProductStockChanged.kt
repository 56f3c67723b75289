/*
 * A text-field change callback that forwards each new value to writeProductStock.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

class ProductStockChanged(
    private val productStock: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        writeProductStock(productStock, it)
    }
}
