/*
 * Delete callback bound to one holiday schedule; invoking it passes only that schedule's id to the
 * supplied handler.
 */
package com.quarario.app.ui

import com.quarario.app.data.StaffHolidaySchedule

internal class HolidayDeleteAction(
	private val onDeleteSchedule: (String) -> Unit,
	private val schedule: StaffHolidaySchedule
) : () -> Unit {
	override fun invoke() {
		onDeleteSchedule(schedule.id)
	}
}
