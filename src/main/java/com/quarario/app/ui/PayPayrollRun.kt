/*
 * Forwards a payroll run id to the view model's payPayrollRun as a callback.
 */
package com.quarario.app.ui

internal class PayPayrollRun(private val receiver: FinanceViewModel) : (String) -> Unit {
    override fun invoke(payrollRunId: String) {
        receiver.payPayrollRun(payrollRunId)
    }
}
