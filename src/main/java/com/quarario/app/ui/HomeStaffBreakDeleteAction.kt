/*
 * Callback that takes no arguments and hands the bound schedule's id to the delete handler.
 */
package com.quarario.app.ui

import com.quarario.app.data.StaffBreakSchedule

internal class HomeStaffBreakDeleteAction(
    private val onDeleteSchedule: (String) -> Unit,
    private val schedule: StaffBreakSchedule
) : () -> Unit {
    override fun invoke() {
        onDeleteSchedule(schedule.id)
    }
}
