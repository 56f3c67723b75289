/*
 * Immutable bill record carrying identity, device, month, student, title, amount and payment state
 * with timestamps; paidAt is nullable.
 */
package com.quarario.app.data

data class RemoteBill(
    val billIdentity: String,
    val deviceId: String,
    val monthKey: String,
    val studentName: String,
    val billTitle: String,
    val amount: Long,
    val isPaid: Boolean,
    val createdAt: Long,
    val paidAt: Long?,
    val updatedAtMs: Long
)
