/*
 * Holds the count of succeeded and failed rows for one student import.
 */
package com.quarario.app.data

data class StudentImportSummary(
    val success: Int,
    val failed: Int
)
