/*
 * Carries one product line of a sale: product id, quantity and unit price, both quantities stored
 * as Long.
 */
package com.quarario.app.data

data class BusinessSaleItemInput(
    val productId: String,
    val qty: Long,
    val unitPrice: Long
)
