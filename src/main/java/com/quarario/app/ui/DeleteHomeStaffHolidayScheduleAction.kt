/*
 * Adapts deleteHomeStaffHolidaySchedule to a one-String function value that forwards the schedule
 * id.
 */
package com.quarario.app.ui

internal class DeleteHomeStaffHolidayScheduleAction(
    private val viewModel: FinanceViewModel
) : (String) -> Unit {
    override fun invoke(scheduleId: String) {
        viewModel.deleteHomeStaffHolidaySchedule(scheduleId = scheduleId)
    }
}
