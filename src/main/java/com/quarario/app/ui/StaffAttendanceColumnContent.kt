/*
 * Renders today's staff attendance as three stacked sections: teachers present, teachers who
 * checked out, and teachers with no attendance yet, headed by a one-line count summary. The caller
 * supplies the three lists already split, and this code only formats them. It indexes today's
 * attendance records by lowercase username so each card can show a time and, in the present
 * section, a punctuality badge. Each section shows at most three cards until its caller-owned
 * MutableState flag is flipped by the section's toggle button.
 */
package com.quarario.app.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.quarario.app.R
import com.quarario.app.data.AppUserRecord
import com.quarario.app.data.AttendanceSettings
import com.quarario.app.data.TeacherAttendanceRecord
import com.quarario.app.data.TeacherAttendanceType

/**
 * Draws only; it never changes the lists or records. The three show-all flags are held by the
 * caller, so a section stays expanded or collapsed for as long as the caller keeps those states.
 * The context is used only to build punctuality badges, and todayDateKey is used only to filter
 * last-login times in the not-yet section.
 */
@Composable
internal fun StaffAttendanceColumnContent(
    attendedTodayUsers: List<Pair<String, String>>,
    checkedOutTodayUsers: List<Pair<String, String>>,
    usersNotYetAttendanceToday: List<AppUserRecord>,
    todayAttendanceRecords: List<TeacherAttendanceRecord>,
    showAllAttendedToday: MutableState<Boolean>,
    showAllCheckedOutToday: MutableState<Boolean>,
    showAllNotYetToday: MutableState<Boolean>,
    schoolUsersByUsername: Map<String, AppUserRecord>,
    attendanceSettings: AttendanceSettings,
    context: Context,
    todayDateKey: String,
) {
    Column(
        modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            text = stringResource(R.string.staff_attendance_today_title),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleSmall,
        )
        // The three counts are passed in the order present, checked out, not yet, so the
        // placeholders in the summary string resource must follow that order.
        Text(
            text = stringResource(
                R.string.staff_attendance_today_summary,
                attendedTodayUsers.size,
                checkedOutTodayUsers.size,
                usersNotYetAttendanceToday.size,
            ),
            style = MaterialTheme.typography.bodySmall,
        )
        Text(
            text = stringResource(R.string.staff_attendance_present_title),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelMedium,
        )
        // When nobody is present, only the empty message is shown and the check-in index below is
        // never built.
        if (attendedTodayUsers.isEmpty()) {
            Text(
                text = stringResource(R.string.staff_attendance_present_empty),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        } else {
            // Today's check-in per teacher, keyed by trimmed lowercase username
            val todayAttendanceByTeacher = todayAttendanceRecords
                .filter { it.attendanceType == TeacherAttendanceType.CHECK_IN }
                .groupBy { it.teacherUsername.trim().lowercase() }
                .mapValues { (_, records) -> records.maxByOrNull { it.timestamp } }
            // A collapsed section shows the first three entries in the caller's order. With five
            // present teachers and the flag false, three cards appear and the button reads "Show
            // more (2)"; with the flag true, all five appear.
            val visibleAttendedToday = if (showAllAttendedToday.value) attendedTodayUsers else attendedTodayUsers.take(3)
            visibleAttendedToday.forEach { (displayName, username) ->
                val todayRecord = todayAttendanceByTeacher[username.lowercase()]
                val lookupUser = schoolUsersByUsername[username.lowercase()]
                // The profile photo wins; the photo stored on today's check-in record is used only
                // when the user is not found in schoolUsersByUsername or their profile photo is
                // blank.
                val photoSource = lookupUser?.photoBase64.orEmpty().ifBlank {
                    todayRecord?.photoBase64.orEmpty()
                }
                // The effective check-in time comes from the per-user settings looked up with the
                // username as given, not lowercased, so each teacher is judged against their own
                // configured start time.
                val teacherEffectiveCheckIn = attendanceSettings.forUsername(username).checkInTime
                // Keyed on the record timestamp and the effective check-in time, so the badge is
                // rebuilt only when one of them changes rather than on every recomposition.
                val punctualityBadge = remember(todayRecord?.timestamp, teacherEffectiveCheckIn) {
                    buildAttendancePunctualityBadge(
                        context = context,
                        recordTimestamp = todayRecord?.timestamp,
                        effectiveCheckInTime = teacherEffectiveCheckIn,
                    )
                }
                Card(
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f),
                    ),
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // When no photo can be shown, the avatar falls back to the first character
                        // of the username.
                        TeacherAvatar(
                            photoSource = photoSource,
                            contentDescription = "Avatar of $displayName",
                            fallbackLabel = username.take(1),
                            size = 34.dp,
                        )
                        Column {
                            Text(
                                text = displayName,
                                fontWeight = FontWeight.SemiBold,
                            )
                            Text(
                                text = "@$username",
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                            // The builder may return null, and then no badge line appears. The
                            // badge's background color is used here as the text color.
                            punctualityBadge?.let { badge ->
                                Text(
                                    text = badge.text,
                                    style = MaterialTheme.typography.labelSmall,
                                    color = badge.backgroundColor,
                                )
                            }
                            // The present-section map keeps today's check-in, so a teacher who
                            // has already checked out still shows the check-in time here.
                            todayRecord?.let { record ->
                                Text(
                                    text = attendanceRelativeTimeLabel(record.timestamp),
                                    style = MaterialTheme.typography.labelSmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                        }
                    }
                }
            }
            // The toggle exists only when there are more entries than the three shown collapsed.
            // With exactly three entries, no button appears.
            if (attendedTodayUsers.size > 3) {
                // Flipping the shared flag triggers recomposition, which re-runs the take(3)
                // choice above and swaps the label between the two texts.
                TextButton(onClick = { showAllAttendedToday.value = !showAllAttendedToday.value }) {
                    Text(
                        if (showAllAttendedToday.value) {
                            "Show fewer"
                        } else {
                            "Show more (${attendedTodayUsers.size - 3})"
                        },
                    )
                }
            }
        }
        Text(
            text = stringResource(R.string.staff_attendance_checkout_title),
            fontWeight = FontWeight.SemiBold,
            color = Color(0xFF0F766E),
            style = MaterialTheme.typography.labelMedium,
        )
        if (checkedOutTodayUsers.isEmpty()) {
            Text(
                text = stringResource(R.string.staff_attendance_checkout_empty),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        } else {
            // Latest check-out record of today per teacher
            val todayCheckOutByTeacher = todayAttendanceRecords
                .filter { it.attendanceType == TeacherAttendanceType.CHECK_OUT }
                .groupBy { it.teacherUsername.trim().lowercase() }
                .mapValues { (_, records) -> records.maxByOrNull { it.timestamp } }
            // Uses the same three-item collapse rule as the present section, driven by its own
            // flag, so expanding one section does not expand the others.
            val visibleCheckedOutToday = if (showAllCheckedOutToday.value) checkedOutTodayUsers else checkedOutTodayUsers.take(3)
            visibleCheckedOutToday.forEach { (displayName, username) ->
                val todayRecord = todayCheckOutByTeacher[username.lowercase()]
                val lookupUser = schoolUsersByUsername[username.lowercase()]
                // Uses the same photo fallback as the present section, but takes the fallback
                // photo from the check-out record.
                val photoSource = lookupUser?.photoBase64.orEmpty().ifBlank {
                    todayRecord?.photoBase64.orEmpty()
                }
                Card(
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = Color(0xFFCCFBF1),
                    ),
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        TeacherAvatar(
                            photoSource = photoSource,
                            contentDescription = "Avatar of $displayName",
                            fallbackLabel = username.take(1),
                            size = 34.dp,
                        )
                        Column {
                            Text(
                                text = displayName,
                                fontWeight = FontWeight.SemiBold,
                            )
                            Text(
                                text = "@$username",
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                            // Omitted when the teacher has no check-out record under the
                            // lowercased username, even though they are listed as checked out.
                            todayRecord?.let { record ->
                                Text(
                                    text = attendanceRelativeTimeLabel(record.timestamp),
                                    style = MaterialTheme.typography.labelSmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                        }
                    }
                }
            }
            // Appears only for more than three checked-out teachers; the label counts the hidden
            // ones, e.g. four teachers gives "Show more (1)".
            if (checkedOutTodayUsers.size > 3) {
                TextButton(onClick = { showAllCheckedOutToday.value = !showAllCheckedOutToday.value }) {
                    Text(
                        if (showAllCheckedOutToday.value) {
                            "Show fewer"
                        } else {
                            "Show more (${checkedOutTodayUsers.size - 3})"
                        },
                    )
                }
            }
        }
        Text(
            text = stringResource(R.string.staff_attendance_absent_title),
            fontWeight = FontWeight.SemiBold,
            color = Color(0xFFB00020),
            style = MaterialTheme.typography.labelMedium,
        )
        // When everyone has some attendance today, this message replaces the list.
        if (usersNotYetAttendanceToday.isEmpty()) {
            Text(
                text = stringResource(R.string.staff_attendance_absent_empty),
                style = MaterialTheme.typography.bodySmall,
            )
        } else {
            // Same collapse rule, driven by the third flag. These entries are full user records
            // rather than name and username pairs, so no attendance index is built for them.
            val visibleNotYetToday = if (showAllNotYetToday.value) usersNotYetAttendanceToday else usersNotYetAttendanceToday.take(3)
            visibleNotYetToday.forEach { user ->
                Card(
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = Color(0xFFFEE2E2),
                    ),
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // The photo comes straight from the user record with no fallback, because
                        // these users have no attendance record today to borrow one from.
                        TeacherAvatar(
                            photoSource = user.photoBase64,
                            contentDescription = "Avatar of ${user.fullName.ifBlank { user.username }}",
                            fallbackLabel = user.username.take(1),
                            size = 34.dp,
                        )
                        Column {
                            Text(
                                text = user.fullName.ifBlank { user.username },
                                fontWeight = FontWeight.SemiBold,
                            )
                            Text(
                                text = "@${user.username}",
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                        // Shown only when lastLoginAt is set and lastLoginIsWithinLocalDay accepts
                        // it for todayDateKey, so an older login leaves the row without a time.
                        // The text sits outside the inner Column, so it appears at the row's
                        // trailing end.
                        user.lastLoginAt?.takeIf { lastLoginIsWithinLocalDay(it, todayDateKey) }?.let { loginTs ->
                            Text(
                                text = attendanceRelativeTimeLabel(loginTs),
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                }
            }
            // Appears only for more than three users without attendance, mirroring the other two
            // sections.
            if (usersNotYetAttendanceToday.size > 3) {
                TextButton(onClick = { showAllNotYetToday.value = !showAllNotYetToday.value }) {
                    Text(
                        if (showAllNotYetToday.value) {
                            "Show fewer"
                        } else {
                            "Show more (${usersNotYetAttendanceToday.size - 3})"
                        },
                    )
                }
            }
        }
    }
}
