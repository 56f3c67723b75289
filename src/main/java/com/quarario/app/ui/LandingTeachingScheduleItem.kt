/*
 * Wraps the teaching schedule card as a lazy-list item, passing the schedule list and the open
 * callback unchanged to HomeTeachingScheduleCard when invoked in a LazyItemScope.
 */
package com.quarario.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.quarario.app.data.TeachingScheduleEntity

internal class LandingTeachingScheduleItem(
    private val teachingSchedules: List<TeachingScheduleEntity>,
    private val onOpenTeachingSchedule: () -> Unit
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        HomeTeachingScheduleCard(
            teachingSchedules = teachingSchedules,
            onOpenTeachingSchedule = onOpenTeachingSchedule
        )
    }
}
