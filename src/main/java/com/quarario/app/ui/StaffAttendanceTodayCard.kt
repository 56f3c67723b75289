/*
 * Renders a lazy-list item card with a title, a line of today's target, attended, not-yet and late
 * totals taken from a precomputed StaffDailySummaryUi, and a seven-day line counted here from the
 * raw records. The summary is only read, while both weekly counts are recomputed from
 * attendanceRecords and attendanceSettings each time the card composes.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.quarario.app.R
import com.quarario.app.data.AttendanceSettings
import com.quarario.app.data.TeacherAttendanceRecord
import com.quarario.app.data.TeacherAttendanceType
import java.time.LocalDate

/**
 * Card with today's summary and the counts of the last seven days.
 */
internal class StaffAttendanceTodayCard(
    private val todaySummary: StaffDailySummaryUi,
    private val attendanceRecords: List<TeacherAttendanceRecord>,
    private val attendanceSettings: AttendanceSettings
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(self: LazyItemScope) {
        Card(
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f))
        ) {
            Column(
                modifier = Modifier.padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text(
                    text = stringResource(R.string.staff_summary_today_title),
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleSmall
                )
                // The four totals are passed positionally, so their order must match the
                // placeholders in staff_summary_today_desc.
                Text(
                    text = stringResource(
                        R.string.staff_summary_today_desc,
                        todaySummary.totalTarget,
                        todaySummary.totalAttended,
                        todaySummary.totalNotYet,
                        todaySummary.totalLate
                    ),
                    style = MaterialTheme.typography.bodySmall
                )
                // Counts records of any type dated from today minus six days through today, seven
                // days counting today; the bounds go to isDateInRange as ISO strings from
                // LocalDate.toString, and LocalDate.now is reread for each record.
                val weekChecks = attendanceRecords.count {
                    isDateInRange(it.attendanceDate, LocalDate.now().minusDays(6L).toString(), LocalDate.now().toString())
                }
                // Only check-ins in the same window can count, and && short-circuits, so
                // computeLateMinutes runs just for in-range check-ins and must return more than 0,
                // such as 1, for the record to count.
                val weekLate = attendanceRecords.count {
                    it.attendanceType == TeacherAttendanceType.CHECK_IN &&
                        isDateInRange(it.attendanceDate, LocalDate.now().minusDays(6L).toString(), LocalDate.now().toString()) &&
                        computeLateMinutes(it, attendanceSettings) > 0
                }
                // The counts fill staff_summary_analytics_7d in order, weekChecks first and
                // weekLate second.
                Text(
                    text = stringResource(R.string.staff_summary_analytics_7d, weekChecks, weekLate),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }
}
