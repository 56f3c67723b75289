/*
 * Holds one bill row of a finance backup; paidAt is null when unset.
 */
package com.quarario.app.data

data class FinanceBackupBill(
    val studentName: String,
    val billTitle: String,
    val amount: Long,
    val createdAt: Long,
    val isPaid: Boolean,
    val paidAt: Long?
)
