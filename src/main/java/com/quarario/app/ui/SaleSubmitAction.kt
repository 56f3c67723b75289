package com.quarario.app.ui

import androidx.compose.runtime.MutableState

/**
 * Submit handler for the sale form; reads the four text states and passes them to onCreateSale.
 */
internal class SaleSubmitAction(
    private val onCreateSale: (String, String, Long, Long) -> Unit,
    private val saleCustomerId: MutableState<String>,
    private val saleProductId: MutableState<String>,
    private val saleQty: MutableState<String>,
    private val saleUnitPrice: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        val customerId = saleCustomerId.value
        val productId = saleProductId.value
        // Non-numeric input falls back to quantity 1 and price 0
        val qty = saleQty.value.toLongOrNull() ?: 1
        val unitPrice = saleUnitPrice.value.toLongOrNull() ?: 0
        // onCreateSale takes the sale's total, quantity times unit price
        onCreateSale(customerId, productId, qty, qty * unitPrice)
        // Quantity resets to "1" and price clears, while customer and product IDs stay filled for
        // the next sale.
        saleQty.value = "1"
        saleUnitPrice.value = ""
    }
}
