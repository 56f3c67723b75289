/*
 * Holds one stored sale as plain values: sale and customer ids, customer name, total, creation
 * timestamp and inputting username.
 */
package com.quarario.app.data

data class BusinessSaleRecord(
    val saleId: String,
    val customerId: String,
    val customerName: String,
    val totalAmount: Long,
    val createdAtMs: Long,
    val inputByUsername: String
)
