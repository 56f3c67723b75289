/*
 * Wraps the view model's staff break-schedule insert in a five-String function value, so it can be
 * handed to UI code that expects a plain lambda.
 */
package com.quarario.app.ui

internal class AddHomeStaffBreakScheduleAction(
    private val viewModel: FinanceViewModel
) : (String, String, String, String, String) -> Unit {
    override fun invoke(
        staffName: String,
        username: String,
        breakStart: String,
        breakEnd: String,
        note: String
    ) {
        // All five parameters are Strings, so a swapped positional call would still compile. The
        // named arguments tie each invoke parameter to its view model parameter.
        viewModel.addHomeStaffBreakSchedule(
            staffName = staffName,
            username = username,
            breakStart = breakStart,
            breakEnd = breakEnd,
            note = note
        )
    }
}
