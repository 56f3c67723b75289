/*
 * Plain result object reporting duplicate-group, deleted and scanned row counts for given month
 * keys.
 */
package com.quarario.app.data

data class LargeDataRepairResult(
    val monthKeys: List<String>,
    val duplicateGroups: Int,
    val deletedRows: Int,
    val scannedRows: Int,
    val localReloadSuccess: Boolean
)
