/*
 * Immutable pair of a weekday set and an integer set, both empty by default.
 */
package com.quarario.app.ui

import java.time.DayOfWeek

data class UserHolidayRules(
    val weeklyDays: Set<DayOfWeek> = emptySet(),
    val monthlyDates: Set<Int> = emptySet()
)
