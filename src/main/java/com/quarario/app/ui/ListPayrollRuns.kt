/*
 * No-argument callback that asks the view model to list payroll runs.
 */
package com.quarario.app.ui

internal class ListPayrollRuns(private val viewModel: FinanceViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.listPayrollRuns()
    }
}
