/*
 * A lazy-list item, written as a class that implements the composable lambda over LazyItemScope,
 * which puts today's staff attendance lists inside a card with rounded corners. Every list, map,
 * setting and the three MutableState flags are passed unchanged to StaffAttendanceColumnContent,
 * which does all of the work inside the card. The flags are shared, so a toggle made inside that
 * content shows up for every other holder of the same MutableState objects.
 */
package com.quarario.app.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import com.quarario.app.data.AppUserRecord
import com.quarario.app.data.AttendanceSettings
import com.quarario.app.data.TeacherAttendanceRecord

/**
 * The lists are used exactly as the caller built them, and nothing here filters or recomputes
 * them, so fresh data arrives only through a new instance.
 */
internal class StaffScreenNotYetCardItem(
    private val attendedTodayUsers: List<Pair<String, String>>,
    private val checkedOutTodayUsers: List<Pair<String, String>>,
    private val usersNotYetAttendanceToday: List<AppUserRecord>,
    private val todayAttendanceRecords: List<TeacherAttendanceRecord>,
    private val showAllAttendedToday: MutableState<Boolean>,
    private val showAllCheckedOutToday: MutableState<Boolean>,
    private val showAllNotYetToday: MutableState<Boolean>,
    private val schoolUsersByUsername: Map<String, AppUserRecord>,
    private val attendanceSettings: AttendanceSettings,
    private val context: Context,
    private val todayDateKey: String
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
                        // The 16dp corners and the surface container colour are the only styling
                        // added at this level; the layout comes entirely from the forwarded
                        // content.
                        Card(
                            shape = RoundedCornerShape(16.dp),
                            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
                        ){
                            // Arguments are passed by name, so a new parameter on
                            // StaffAttendanceColumnContent must also be added both here and to the
                            // constructor.
                            StaffAttendanceColumnContent(attendedTodayUsers = attendedTodayUsers,
                            checkedOutTodayUsers = checkedOutTodayUsers,
                            usersNotYetAttendanceToday = usersNotYetAttendanceToday,
                            todayAttendanceRecords = todayAttendanceRecords,
                            showAllAttendedToday = showAllAttendedToday,
                            showAllCheckedOutToday = showAllCheckedOutToday,
                            showAllNotYetToday = showAllNotYetToday,
                            schoolUsersByUsername = schoolUsersByUsername,
                            attendanceSettings = attendanceSettings,
                            context = context,
                            todayDateKey = todayDateKey)
                            }
                        
    }
    }
