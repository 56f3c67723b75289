package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class BusinessScreen2_4_1_1_4_1(
    private val saleUnitPrice: MutableState<String>,
) : (String) -> Unit {
    /**
     * Keeps the raw text. Any number parsing happens where it is read.
     */
    override fun invoke(it: String) {
        saleUnitPrice.value = it
    }
}
