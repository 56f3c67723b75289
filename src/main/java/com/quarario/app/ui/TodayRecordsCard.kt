/*
 * Renders a card listing today's attendance records, filtered by a search term and ordered newest
 * first. Each record's late minutes are computed from the attendance settings, and these set a
 * status label and a red or green chip colour. The photo comes from the matching school user when
 * that user has one, and from the record otherwise. TodayRecordCardContent draws each record. The
 * class holds its inputs from construction and is invoked as a composable inside a lazy list item.
 */
package com.quarario.app.ui

import android.content.Context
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
import com.quarario.app.data.TeacherAttendanceStatus
import com.quarario.app.data.TeacherAttendanceType

/**
 * searchLower is matched as given against lowercased record fields, so it must already be
 * lowercase. Keys of schoolUsersByUsername must be trimmed and lowercased to match the photo
 * lookup below.
 */
internal class TodayRecordsCard(
    private val todayDateKey: String,
    private val todayAttendanceRecords: List<TeacherAttendanceRecord>,
    private val searchLower: String,
    private val attendanceSettings: AttendanceSettings,
    private val context: Context,
    private val schoolUsersByUsername: Map<String, AppUserRecord>
) {
    /**
     * Must run inside a composition, because the title and empty-state text use stringResource
     * while the per-record labels use context.getString.
     */
    @Composable
    operator fun invoke(item: LazyItemScope) {
        Card(
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f)
            )
        ) {
            Column(
                modifier = Modifier.padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = stringResource(R.string.staff_today_records_title, todayDateKey),
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleSmall
                )
                // The empty message checks the unfiltered list, so a search that matches nothing
                // shows neither rows nor this message.
                if (todayAttendanceRecords.isEmpty()) {
                    Text(
                        text = stringResource(R.string.staff_today_records_empty),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                } else {
                    todayAttendanceRecords
                        .filter {
                            // A blank search keeps every record. Otherwise a record matches when
                            // its lowercased name or username contains the term, so "ann" matches
                            // the username "JoAnn".
                            searchLower.isBlank() ||
                                    it.teacherName.lowercase().contains(searchLower) ||
                                    it.teacherUsername.lowercase().contains(searchLower)
                        }
                        .sortedByDescending { it.timestamp }
                        .forEach { record ->
                            val lateMinutes = computeLateMinutes(record, attendanceSettings)
                            // Any positive minute count means late, and zero or a negative count
                            // does not.
                            val late = lateMinutes > 0
                            // Order matters here: sick and leave come before lateness, so a sick
                            // record with 10 late minutes still shows the sick label. A check-in
                            // that is not late is on time, and any other type is shown as logged.
                            val statusText = when {
                                record.status == TeacherAttendanceStatus.SICK -> context.getString(R.string.staff_punctual_sick)
                                record.status == TeacherAttendanceStatus.LEAVE -> context.getString(R.string.staff_punctual_leave)
                                late -> context.getString(R.string.staff_punctual_late)
                                record.attendanceType == TeacherAttendanceType.CHECK_IN -> context.getString(R.string.staff_punctual_ontime)
                                else -> context.getString(R.string.staff_punctual_logged)
                            }
                            // Only lateness turns the chip red, and sick, leave, on-time and
                            // logged records all get green.
                            val chipColor =
                                if (late) Color(0xFFB91C1C) else Color(0xFF166534)

                            Card(
                                shape = RoundedCornerShape(12.dp),
                                colors = CardDefaults.cardColors(
                                    containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(
                                        alpha = 0.35f
                                    )
                                )
                            ) {
                                // Prefer the school user's photo, falling back to the one stored on the record
                                val recordPhoto = schoolUsersByUsername[record.teacherUsername.trim().lowercase()]
                                    ?.photoBase64
                                    ?.ifBlank { null }
                                    ?: record.photoBase64
                                // The content receives the status text, colour, late minutes and
                                // chosen photo already worked out above.
                                TodayRecordCardContent(
                                    record = record,
                                    photoForDisplay = recordPhoto,
                                    late = late,
                                    statusText = statusText,
                                    lateMinutes = lateMinutes,
                                    chipColor = chipColor
                                )
                            }

                        }
                }
            }
        }
    }
}
