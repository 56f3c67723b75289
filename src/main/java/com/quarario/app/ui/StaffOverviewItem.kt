/*
 * Feeds the summary card three counts, each the size of one of the caller's lists; the lists are
 * not passed on, so only their lengths matter.
 */
package com.quarario.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.quarario.app.data.AppUserRecord

@Composable
internal fun LazyItemScope.StaffOverviewItem(
    attendedTodayUsers: List<Pair<String, String>>,
    checkedOutTodayUsers: List<Pair<String, String>>,
    usersNotYetAttendanceToday: List<AppUserRecord>
) {
    StaffTodayOverviewCard(
        attendedCount = attendedTodayUsers.size,
        checkedOutCount = checkedOutTodayUsers.size,
        notTimedInCount = usersNotYetAttendanceToday.size
    )
}
