/*
 * No-argument callback that triggers the view model's payroll master component load.
 */
package com.quarario.app.ui

internal class LoadPayrollMasterComponents(private val receiver: FinanceViewModel) : () -> Unit {
    override fun invoke() {
        receiver.loadPayrollMasterComponents()
    }
}
