/*
 * File-private callback that calls the view model's listMyPayrollSlips on each invoke.
 */
package com.quarario.app.ui

private class ListMyPayrollSlipsRef2(private val receiver: FinanceViewModel) : () -> Unit {
    override fun invoke() {
        receiver.listMyPayrollSlips()
    }
}
