/*
 * Text-change handler that stores each new customer ID text in the shared state as typed.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class SaleCustomerIdChanged(
    private val saleCustomerId: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        saleCustomerId.value = it
    }
}
