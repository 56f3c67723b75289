/*
 * Exposes updateHomeStaffHolidaySchedule as a six-String function value. The leading schedule id
 * picks the record, and the other five fields carry its new values.
 */
package com.quarario.app.ui

internal class UpdateHomeStaffHolidayScheduleAction(
    private val viewModel: FinanceViewModel
) : (String, String, String, String, String, String) -> Unit {
    /**
     * The parameter order matches the add action, with scheduleId placed first. All are Strings,
     * so callers must keep this order by position.
     */
    override fun invoke(
        scheduleId: String,
        staffName: String,
        username: String,
        holidayDate: String,
        periodType: String,
        note: String
    ) {
        viewModel.updateHomeStaffHolidaySchedule(
            scheduleId = scheduleId,
            staffName = staffName,
            username = username,
            holidayDate = holidayDate,
            periodType = periodType,
            note = note
        )
    }
}
