/*
 * Wraps the home calendar as a lazy-list item: the constructor keeps the username and holiday
 * schedules, and invoking it in a LazyItemScope passes both to HomeCalendar.
 */
package com.quarario.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.quarario.app.data.StaffHolidaySchedule

internal class LandingCalendarItem(
    private val currentUsername: String,
    private val staffHolidaySchedules: List<StaffHolidaySchedule>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        HomeCalendar(
            currentUsername = currentUsername,
            staffHolidaySchedules = staffHolidaySchedules
        )
    }
}
