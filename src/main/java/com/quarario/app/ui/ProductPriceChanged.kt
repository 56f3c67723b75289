/*
 * A text-field change callback that forwards each new value to writeProductPrice.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

class ProductPriceChanged(
    private val productPrice: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        writeProductPrice(productPrice, it)
    }
}
