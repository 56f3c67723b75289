/*
 * Wraps the staff break card as a lazy-list item. The constructor holds the break schedules, the
 * school users, a management flag and add, update and delete callbacks. Invoking it in a
 * LazyItemScope passes every one of them unchanged to HomeStaffBreakCard. Any change a user makes
 * therefore goes back through callbacks supplied by whoever built this object.
 */
package com.quarario.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.quarario.app.data.AppUserRecord
import com.quarario.app.data.StaffBreakSchedule

internal class LandingStaffBreakItem(
    private val staffBreakSchedules: List<StaffBreakSchedule>,
    private val schoolUsers: List<AppUserRecord>,
    private val canManageStaffHolidaySchedule: Boolean,
    private val onAddStaffBreakSchedule: (String, String, String, String, String) -> Unit,
    private val onUpdateStaffBreakSchedule: (String, String, String, String, String, String) -> Unit,
    private val onDeleteStaffBreakSchedule: (String) -> Unit
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        HomeStaffBreakCard(
            staffBreakSchedules = staffBreakSchedules,
            schoolUsers = schoolUsers,
            canManageStaffHolidaySchedule = canManageStaffHolidaySchedule,
            onAddStaffBreakSchedule = onAddStaffBreakSchedule,
            onUpdateStaffBreakSchedule = onUpdateStaffBreakSchedule,
            onDeleteStaffBreakSchedule = onDeleteStaffBreakSchedule
        )
    }
}
