/*
 * Room row for one bill: the id is generated on insert when left at 0, and paidAt and
 * linkedTransactionId start as null.
 */
package com.quarario.app.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "bills")
data class BillEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0L,
    val studentName: String,
    val billTitle: String,
    val amount: Long,
    val createdAt: Long,
    val isPaid: Boolean = false,
    val paidAt: Long? = null,
    val linkedTransactionId: Long? = null
)
