/*
 * Callback that passes all six strings unchanged, in the same order, to the view model's
 * updateHomeStaffBreakSchedule, doing no checks itself.
 */
package com.quarario.app.ui

internal class UpdateHomeStaffBreakScheduleAction(
    private val viewModel: FinanceViewModel,
) : (String, String, String, String, String, String) -> Unit {
    override fun invoke(scheduleId: String, staffName: String, username: String, breakStart: String, breakEnd: String, note: String) {
        viewModel.updateHomeStaffBreakSchedule(scheduleId, staffName, username, breakStart, breakEnd, note)
    }
}
