/*
 * Summary of one payroll run: id, period key, status text, update time in milliseconds.
 */
package com.quarario.app.data

data class PayrollRunSummary(
    val payrollRunId: String,
    val periodKey: String,
    val status: String,
    val updatedAtMs: Long
)
