/*
 * One row for a user who has no attendance yet today. It shows an avatar, the display name and the
 * username in a fixed red colour, plus a button that records a manual check-in. A press builds a
 * TeacherAttendanceRecord from the current time, passes it to
 * FirestoreSchoolService.upsertTeacherAttendance, and then calls schedulePostAttendanceUpdate for
 * the school and todayDateKey. The record's work date comes from resolveWorkDateKey, while the
 * follow-up update uses the todayDateKey passed in, so the two values are separate inputs.
 */
package com.quarario.app.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.quarario.app.R
import com.quarario.app.data.AppUserRecord
import com.quarario.app.data.TeacherAttendanceRecord
import java.util.Locale

/**
 * The context supplies the string resources, the record id lookup and the school id. todayDateKey
 * is used only for the update that is scheduled after a check-in.
 */
private class StaffScreenUserRowContent(
    private val user: AppUserRecord,
    private val context: Context,
    private val todayDateKey: String
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(p1: ColumnScope) {
                                    // The row fills the full width, with 10dp gaps and vertical
                                    // centring, so the avatar, text column and button line up.
                                    Row(
                                        modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 8.dp),
                                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        // A null or blank full name falls back to the username, so
                                        // a fullName of " " shows the username. The record's
                                        // teacherDisplayName uses the same rule.
                                        val displayName = user.fullName?.takeIf { it.isNotBlank() } ?: user.username
                                        UserAvatarBadge(
                                            displayName = displayName,
                                            photoBase64 = user.photoBase64,
                                            size = 36.dp
                                        )
                                        // weight(1f) gives the remaining width to the text column,
                                        // which keeps the button at the row's end.
                                        Column(modifier = Modifier.weight(1f)) {
                                            Text(
                                                text = displayName,
                                                style = MaterialTheme.typography.bodySmall,
                                                fontWeight = FontWeight.SemiBold,
                                                color = Color(0xFFB91C1C)
                                            )
                                            // The username appears again under the name, formatted
                                            // through staff_username_only.
                                            Text(
                                                text = stringResource(R.string.staff_username_only, user.username),
                                                style = MaterialTheme.typography.labelSmall,
                                                color = Color(0xFFB91C1C)
                                            )
                                        }
    // Each press reads the clock once and derives the work date, the check-in state, the display
    // time and the note from that single value, so all of them describe the same moment. The
    // document id is teacherId joined to workDate with an underscore, so a second press on the
    // same work date targets the same id with a newer time. The status is always PRESENT and the
    // admin note and submitter are fixed. The follow-up update is scheduled right after the write
    // call, without checking its result.
    TextButton(
                                    onClick = {
                                        val checkInAt = System.currentTimeMillis()
                                        val workDate = resolveWorkDateKey(checkInAt)
                                        val checkInState = resolveAttendanceCheckInState(checkInAt)
                                        val teacherId = resolveUserRecordId(context, user)
                                        val checkInNote = if (checkInState == AttendanceCheckInState.LATE) {
                                            // A note is built only for a LATE check-in, by filling
                                            // the checkin_late_note template with the formatted
                                            // check-in time.
                                            val messageTemplate = context.getString(R.string.checkin_late_note)
                                            // Locale.ENGLISH makes the formatted note the same
                                            // whatever the device locale is.
                                            String.format(Locale.ENGLISH, messageTemplate, formatTimeMsc(checkInAt))
                                        } else {
                                            // Any state other than LATE stores no note.
                                            null
                                        }
                                        FirestoreSchoolService.upsertTeacherAttendance(
                                            TeacherAttendanceRecord(
                                                docId = "${teacherId}_$workDate",
                                                teacherId = teacherId,
                                                teacherUsername = user.username,
                                                teacherDisplayName = user.fullName?.takeIf { it.isNotBlank() } ?: user.username,
                                                workDate = workDate,
                                                checkInAtEpochMillis = checkInAt,
                                                checkInDisplay = formatTimeMsc(checkInAt),
                                                checkInState = checkInState,
                                                checkInNote = checkInNote,
                                                status = AttendanceStatus.PRESENT,
                                                adminNote = "Staff dashboard manual attendance",
                                                submittedByUsername = "admin"
                                            )
                                        )
                                        schedulePostAttendanceUpdate(
                                            context = context,
                                            schoolId = context.schoolIdOrEmpty(),
                                            dateKey = todayDateKey
                                        )
                                    },
    content = { Text(text = "Check in") })
                                    }
    }
    }
