/*
 * Reverses a payroll run's payment through the view model. It always supplies the same fixed
 * reason text.
 */
package com.quarario.app.ui

internal class ReversePayrollPayment(private val viewModel: FinanceViewModel) : (String) -> Unit {
    override fun invoke(payrollRunId: String) {
        viewModel.reversePayrollPayment(payrollRunId, "Hapus slip dari dashboard gaji")
    }
}
