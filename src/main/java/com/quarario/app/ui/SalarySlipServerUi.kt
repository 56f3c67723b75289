/*
 * Holds one staff member's payroll-run totals and paid-at time; components default to an empty
 * list.
 */
package com.quarario.app.ui

data class SalarySlipServerUi(
    val payrollRunId: String,
    val periodKey: String,
    val staffName: String,
    val staffUsername: String,
    val jabatan: String,
    val totalPendapatan: Long,
    val totalPotongan: Long,
    val gajiBersih: Long,
    val paidAtMs: Long,
    val components: List<SalarySlipComponentUi> = emptyList()
)
