package com.quarario.app.ui

import com.quarario.app.data.BillRecord

private class PayBillAction(
    private val onPayBill: (Long) -> Unit,
    private val bill: BillRecord
) : () -> Unit {
    override fun invoke() {
        // Only the bill's id reaches onPayBill, read each time the action runs.
        onPayBill(bill.id)
    }
}
