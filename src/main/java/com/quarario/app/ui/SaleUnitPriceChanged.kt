/*
 * Stores each new unit price text as typed, with no parsing or filtering here.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class SaleUnitPriceChanged(
    private val saleUnitPrice: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        saleUnitPrice.value = it
    }
}
