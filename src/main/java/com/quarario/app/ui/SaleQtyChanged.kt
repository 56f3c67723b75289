/*
 * Stores each new quantity text as typed, with no parsing or filtering here.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class SaleQtyChanged(
    private val saleQty: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        saleQty.value = it
    }
}
