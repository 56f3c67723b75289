/*
 * Wraps createBusinessSale as a function value. The total amount is passed through as given and is
 * not derived from the quantity here.
 */
package com.quarario.app.ui

internal class BusinessSaleCreateAction(
    private val viewModel: FinanceViewModel
) : (String, String, Long, Long) -> Unit {
    override fun invoke(
        customerId: String,
        productId: String,
        quantity: Long,
        totalAmount: Long
    ) {
        viewModel.createBusinessSale(
            customerId = customerId,
            productId = productId,
            quantity = quantity,
            totalAmount = totalAmount
        )
    }
}
