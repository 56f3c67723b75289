/*
 * Immutable value holding one payroll run's period key, net salary and payment time.
 */
package com.quarario.app.data

data class PayrollSlipRecord(
    val payrollRunId: String,
    val periodKey: String,
    val netSalary: Long,
    val paidAtMs: Long
)
