/*
 * Holds one finance transaction as a flat record of text and long fields, including who entered it
 * and its month key.
 */
package com.quarario.app.data

data class FinanceBackupTransaction(
    val syncKey: String,
    val title: String,
    val amount: Long,
    val category: String,
    val sourceDetail: String,
    val destinationDetail: String,
    val inputByName: String,
    val inputByUsername: String,
    val inputByRole: String,
    val inputBySchoolId: String,
    val type: String,
    val timestamp: Long,
    val monthKey: String
)
