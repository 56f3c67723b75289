/*
 * Bill snapshot mirroring the table row, but without the linked transaction id.
 */
package com.quarario.app.data

data class BillRecord(
    val id: Long,
    val studentName: String,
    val billTitle: String,
    val amount: Long,
    val createdAt: Long,
    val isPaid: Boolean,
    val paidAt: Long?
)
