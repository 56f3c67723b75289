/*
 * Wraps the staff holiday card as a lazy-list item. Update and delete callbacks pass straight
 * through to HomeStaffHolidayCard. Adding is handled here instead: it sets the shared
 * showHolidayDialog state to true, and whichever composable reads that state reacts to the change.
 */
package com.quarario.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.quarario.app.data.AppUserRecord
import com.quarario.app.data.StaffHolidaySchedule

internal class LandingStaffHolidayItem(
    private val staffHolidaySchedules: List<StaffHolidaySchedule>,
    private val schoolUsers: List<AppUserRecord>,
    private val showHolidayDialog: MutableState<Boolean>,
    private val onUpdateStaffHolidaySchedule: (String, String, String, String, String, String) -> Unit,
    private val onDeleteStaffHolidaySchedule: (String) -> Unit,
    private val canManageStaffHolidaySchedule: Boolean
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        HomeStaffHolidayCard(
            staffHolidaySchedules = staffHolidaySchedules,
            schoolUsers = schoolUsers,
            onAddStaffHoliday = remember(showHolidayDialog) { { showHolidayDialog.value = true } },
            onUpdateStaffHolidaySchedule = onUpdateStaffHolidaySchedule,
            onDeleteStaffHolidaySchedule = onDeleteStaffHolidaySchedule,
            canManageStaffHolidaySchedule = canManageStaffHolidaySchedule
        )
    }
}
