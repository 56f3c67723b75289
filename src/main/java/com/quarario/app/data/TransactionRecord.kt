/*
 * Holds a transaction as plain values with a TransactionType instead of a string, and keeps only
 * isSynced of the entity's sync columns.
 */
package com.quarario.app.data

data class TransactionRecord(
    val id: Long,
    val title: String,
    val amount: Long,
    val category: String,
    val sourceDetail: String,
    val destinationDetail: String,
    val inputByName: String,
    val inputByUsername: String,
    val inputByRole: String,
    val inputBySchoolId: String,
    val timestamp: Long,
    val type: TransactionType,
    val monthKey: String,
    val isSynced: Boolean
)
