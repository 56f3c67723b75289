/*
 * Bundles row counts and affected month keys as one immutable result value.
 */
package com.quarario.app.data

data class RepairLargeTransactionsResult(
    val deletedRows: Int,
    val duplicateGroups: Int,
    val scannedRows: Int,
    val monthKeys: List<String>
)
