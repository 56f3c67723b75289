/*
 * A text-field change callback that forwards each new value to writeProductName.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

class ProductNameChanged(
    private val productName: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        writeProductName(productName, it)
    }
}
