/*
 * Adapts upsertBusinessCustomer to a four-String function value. All four Strings are passed on as
 * given, in the order id, name, phone, address.
 */
package com.quarario.app.ui

internal class BusinessCustomerUpsertAction(
    private val viewModel: FinanceViewModel
) : (String, String, String, String) -> Unit {
    override fun invoke(
        customerId: String,
        customerName: String,
        phone: String,
        address: String
    ) {
        viewModel.upsertBusinessCustomer(
            customerId = customerId,
            customerName = customerName,
            phone = phone,
            address = address
        )
    }
}
