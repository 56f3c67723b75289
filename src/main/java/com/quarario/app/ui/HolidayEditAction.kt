/*
 * Edit callback bound to one holiday schedule; invoking it sets that schedule as the current edit
 * target in shared state, replacing any earlier target.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import com.quarario.app.data.StaffHolidaySchedule

internal class HolidayEditAction(
	private val schedule: StaffHolidaySchedule,
	private val editTargetState: MutableState<StaffHolidaySchedule?>
) : () -> Unit {
	override fun invoke() {
		editTargetState.value = schedule
	}
}
