/*
 * Product record with unit, price, stock quantity and an updatedAtMs timestamp.
 */
package com.quarario.app.data

data class BusinessProductRecord(
    val productId: String,
    val productName: String,
    val unit: String,
    val price: Long,
    val stockQty: Long,
    val updatedAtMs: Long
)
