/*
 * Exposes FinanceViewModel.addHomeStaffHolidaySchedule as a five-String function value for UI
 * callbacks, adding no checks of its own.
 */
package com.quarario.app.ui

internal class AddHomeStaffHolidayScheduleAction(
    private val viewModel: FinanceViewModel
) : (String, String, String, String, String) -> Unit {
    /**
     * Callers pass values by position in this order: staff name, username, holiday date, period
     * type, note.
     */
    override fun invoke(
        staffName: String,
        username: String,
        holidayDate: String,
        periodType: String,
        note: String
    ) {
        viewModel.addHomeStaffHolidaySchedule(
            staffName = staffName,
            username = username,
            holidayDate = holidayDate,
            periodType = periodType,
            note = note
        )
    }
}
