package com.quarario.app.ui

import com.quarario.app.data.BillRecord

internal class PayBillAction(
    private val onPayBill: (Long) -> Unit,
    private val bill: BillRecord
) : () -> Unit {
    override fun invoke() {
        // Only the bill's id reaches onPayBill, read each time the action runs.
        onPayBill(bill.id)
    }
}

/**
 * The view model's side of paying. Both this and the row action above were named PayBillAction;
 * this one takes a distinct name so the two can build together.
 */
internal class PayBillViewModelAction(
    private val viewModel: FinanceViewModel
) : (Long) -> Unit {
    /**
     * Takes only the bill id; no amount is passed here.
     */
    override fun invoke(billId: Long) {
        viewModel.payBill(billId = billId)
    }
}
