/*
 * Calls the view model's listMyPayrollSlips with no arguments each time it is invoked.
 */
package com.quarario.app.ui

internal class ListMyPayrollSlipsRef(private val receiver: FinanceViewModel) : () -> Unit {
    override fun invoke() {
        receiver.listMyPayrollSlips()
    }
}
