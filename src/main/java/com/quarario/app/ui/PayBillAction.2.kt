package com.quarario.app.ui

private class PayBillAction(
    private val viewModel: FinanceViewModel
) : (Long) -> Unit {
    /**
     * Takes only the bill id; no amount is passed here.
     */
    override fun invoke(billId: Long) {
        viewModel.payBill(billId = billId)
    }
}
