/*
 * Exposes upsertBusinessProduct as a function value. It takes three Strings (id, name, unit)
 * followed by two Longs (price, stock) and forwards them unchanged.
 */
package com.quarario.app.ui

internal class BusinessProductUpsertAction(
    private val viewModel: FinanceViewModel
) : (String, String, String, Long, Long) -> Unit {
    override fun invoke(
        productId: String,
        productName: String,
        unit: String,
        price: Long,
        stock: Long
    ) {
        viewModel.upsertBusinessProduct(
            productId = productId,
            productName = productName,
            unit = unit,
            price = price,
            stock = stock
        )
    }
}
