/*
 * Adapts FinanceViewModel.addBill to a three-argument function value, passing student name, bill
 * title and final amount straight through.
 */
package com.quarario.app.ui

internal class AddBillAction(
    private val viewModel: FinanceViewModel
) : (String, String, Long) -> Unit {
    override fun invoke(studentName: String, billTitle: String, finalAmount: Long) {
        viewModel.addBill(studentName = studentName, billTitle = billTitle, finalAmount = finalAmount)
    }
}
