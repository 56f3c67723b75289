/*
 * Callback that passes a break schedule's id straight to the view model for deletion.
 */
package com.quarario.app.ui

internal class DeleteHomeStaffBreakScheduleAction(
    private val viewModel: FinanceViewModel,
) : (String) -> Unit {
    override fun invoke(scheduleId: String) {
        viewModel.deleteHomeStaffBreakSchedule(scheduleId)
    }
}
