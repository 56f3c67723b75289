/*
 * Salary slip for one staff member in one payroll period, holding earnings and deduction totals,
 * net salary, payment time and its components.
 */
package com.quarario.app.ui

internal data class StaffSlipUi(
    val payrollRunId: String,
    val periodKey: String,
    val staffName: String,
    val staffUsername: String,
    val staffRole: String,
    val totalEarnings: Long,
    val totalDeductions: Long,
    val netSalary: Long,
    val paidAtMs: Long,
    val components: List<SalarySlipComponentUi>
)
