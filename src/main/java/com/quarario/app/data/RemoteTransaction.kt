/*
 * Holds one transaction as a flat immutable value, pairing its ledger fields with sync metadata
 * such as device, month key, operation and update time.
 */
package com.quarario.app.data

data class RemoteTransaction(
    val syncKey: String,
    val deviceId: String,
    val monthKey: String,
    val localId: Long,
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
    val isDeleted: Boolean,
    val operation: String,
    val updatedAtMs: Long
)
