/*
 * Text-change handler that stores each new product ID text in the shared state as typed.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class SaleProductIdChanged(
    private val saleProductId: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        saleProductId.value = it
    }
}
