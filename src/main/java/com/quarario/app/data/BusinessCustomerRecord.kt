/*
 * Customer record with name, phone, address and an updatedAtMs timestamp.
 */
package com.quarario.app.data

data class BusinessCustomerRecord(
    val customerId: String,
    val customerName: String,
    val phone: String,
    val address: String,
    val updatedAtMs: Long
)
