/*
 * Adapts a five-string callback to the view model's payroll slip create-and-sync call. It forwards
 * the period key, the username and the three JSON strings in the same order, without parsing them.
 */
package com.quarario.app.ui

internal class CreatePayrollSlip(private val viewModel: FinanceViewModel) : (String, String, String, String, String) -> Unit {
    override fun invoke(periodKey: String, username: String, componentsJson: String, staffProfilesJson: String, componentMastersJson: String) {
        viewModel.createPayrollSlipAndSync(
            periodKey,
            username,
            componentsJson,
            staffProfilesJson,
            componentMastersJson
        )
    }
}
