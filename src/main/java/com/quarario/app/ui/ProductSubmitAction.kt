/*
 * Click handler that sends the form's current values to the upsert callback and then clears the
 * fields.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class ProductSubmitAction(
    private val onUpsertProduct: (String, String, String, Long, Long) -> Unit,
    private val productName: MutableState<String>,
    private val productUnit: MutableState<String>,
    private val productPrice: MutableState<String>,
    private val productStock: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // The callback runs before the fields are cleared, so it gets the entered text. Price or
        // stock text that is not a whole number, such as "" or "2,5", is sent as 0.
        onUpsertProduct(
            "",
            productName.value,
            productUnit.value,
            productPrice.value.toLongOrNull() ?: 0L,
            productStock.value.toLongOrNull() ?: 0L,
        )
        // Clear the form but keep the entered unit
        productName.value = ""
        productPrice.value = ""
        productStock.value = ""
    }
}
