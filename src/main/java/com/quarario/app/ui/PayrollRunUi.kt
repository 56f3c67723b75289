/*
 * Holds one payroll run's summary with its item count and net salary total; internal keeps it
 * visible only within this module.
 */
package com.quarario.app.ui

internal data class PayrollRunUi(
    val payrollRunId: String,
    val periodKey: String,
    val status: String,
    val itemCount: Int,
    val totalNetSalary: Long,
    val updatedAt: String,
)
