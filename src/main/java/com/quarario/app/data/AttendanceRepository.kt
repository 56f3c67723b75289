/*
 * Keeps staff check-in, check-out and activity records, daily prayer attendance and staff reminder
 * logs in local DAOs, and moves attendance rows to and from a sync client. Every public method
 * trims its text inputs and returns an empty flow, false, zero or null when the school, user or
 * date it needs is blank. Submissions are written locally with isSynced false, the home-screen
 * widgets are refreshed, and then one upload pass runs whose errors are logged and swallowed.
 * Upload passes read pending rows in chunks, stamp the attempt, send them, and mark as synced the
 * ids the server accepted.
 */
package com.quarario.app.data

import android.content.Context
import com.quarario.app.R
import com.quarario.app.util.AppLogger
import com.quarario.app.widget.PresensiWidgetUpdater
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import java.util.Locale
import java.util.UUID

/**
 * Holds no cache of its own: every read goes to a DAO flow or query, and each write that changes
 * teacher attendance, whether local or pulled from the server, is followed by a widget refresh.
 */
class AttendanceRepository(
    context: Context,
    private val teacherAttendanceDao: TeacherAttendanceDao,
    private val prayerAttendanceDao: PrayerAttendanceDao,
    private val staffReminderLogDao: StaffReminderLogDao,
    private val teacherAttendanceSyncClient: TeacherAttendanceSyncClient
) {

    /**
     * Keeps the application context instead of the one passed in, so the repository does not hold
     * on to a shorter-lived context while it looks up strings and refreshes widgets.
     */
    private val appContext = context.applicationContext

    fun observeTeacherAttendance(
        teacherUsername: String,
        schoolId: String,
        includeAllUsers: Boolean = false
    ): Flow<List<TeacherAttendanceRecord>> {
        val normalizedUsername = teacherUsername.trim()
        val normalizedSchoolId = schoolId.trim()
        // A blank username is allowed only when includeAllUsers is set, because the school-wide
        // query does not filter by teacher; a blank school id always gives an empty list.
        if ((normalizedUsername.isBlank() && !includeAllUsers) || normalizedSchoolId.isBlank()) {
            return flowOf(emptyList())
        }
        val source = if (includeAllUsers) {
            teacherAttendanceDao.observeBySchool(normalizedSchoolId)
        } else {
            teacherAttendanceDao.observeByTeacher(
                schoolId = normalizedSchoolId,
                teacherUsername = normalizedUsername
            )
        }
        // Maps every emitted list, so each DAO change reaches observers as a new list of records.
        return source.map { items -> items.map { it.toRecord() } }
    }

    fun observePrayerAttendance(
        teacherUsername: String,
        schoolId: String
    ): Flow<List<PrayerAttendanceRecord>> {
        val normalizedUsername = teacherUsername.trim()
        val normalizedSchoolId = schoolId.trim()
        if (normalizedUsername.isBlank() || normalizedSchoolId.isBlank()) {
            return flowOf(emptyList())
        }
        return prayerAttendanceDao.observeByTeacher(
            schoolId = normalizedSchoolId,
            teacherUsername = normalizedUsername
        ).map { items -> items.map { it.toRecord() } }
    }

    fun observeStaffReminderLogs(
        schoolId: String,
        dateKey: String
    ): Flow<List<StaffReminderLogEntity>> {
        val normalizedSchoolId = schoolId.trim()
        val normalizedDate = dateKey.trim()
        if (normalizedSchoolId.isBlank() || normalizedDate.isBlank()) return flowOf(emptyList())
        return staffReminderLogDao.observeByDate(normalizedSchoolId, normalizedDate)
    }

    suspend fun submitPrayerAttendance(
        teacherName: String,
        teacherUsername: String,
        teacherRole: String,
        schoolId: String,
        prayer: PrayerAttendancePrayer,
        status: PrayerAttendanceStatus,
        note: String
    ): Boolean {
        val normalizedUsername = teacherUsername.trim()
        val normalizedSchoolId = schoolId.trim()
        if (normalizedUsername.isBlank() || normalizedSchoolId.isBlank()) return false

        val now = System.currentTimeMillis()
        // No date comes from the caller here, so the day key is derived only from the current
        // clock and a prayer is always filed under the submitting day.
        val dateKey = SyncHelpers.normalizeAttendanceDate("", now)
        // For school " SCH1 " and user "T01" the key reads "sch1|t01|<prayer in lower
        // case>|<dateKey>", so there is one row per school, user, prayer and day. A second
        // submission for the same prayer that day overwrites the row.
        val attendanceKey = listOf(
            normalizedSchoolId.lowercase(),
            normalizedUsername.lowercase(),
            prayer.name.lowercase(),
            dateKey
        ).joinToString("|")

        prayerAttendanceDao.upsert(
            PrayerAttendanceEntity(
                prayerAttendanceId = attendanceKey,
                teacherName = teacherName.trim(),
                teacherUsername = normalizedUsername,
                teacherRole = teacherRole.trim(),
                schoolId = normalizedSchoolId,
                prayer = prayer.name,
                status = status.name,
                attendanceDate = dateKey,
                note = note.trim(),
                timestamp = now,
                updatedAtMs = now,
                isSynced = false,
                lastSyncAttemptMs = 0L
            )
        )
        PresensiWidgetUpdater.refreshAll(appContext)
        // Upload errors are logged inside the safe wrapper, so the submit still returns true once
        // the local write has succeeded.
        syncPendingPrayerAttendanceSafely(caller = "submitPrayer")
        return true
    }

    suspend fun submitTeacherAttendance(
        draft: TeacherAttendanceDraft
    ): TeacherAttendanceSubmitResult {
        val normalizedUsername = draft.teacherUsername.trim()
        val normalizedSchoolId = draft.schoolId.trim()
        if (normalizedUsername.isBlank() || normalizedSchoolId.isBlank()) {
            return TeacherAttendanceSubmitResult(
                success = false,
                message = appContext.getString(R.string.staff_attendance_school_user_missing)
            )
        }

        val now = System.currentTimeMillis()
        // A draft timestamp of zero or less is treated as missing, and the current time is used
        // for both the event and the day key.
        val eventTime = draft.timestamp.takeIf { it > 0L } ?: now
        val dateKey = SyncHelpers.normalizeAttendanceDate(draft.attendanceDate, eventTime)
        // Check-in and check-out are allowed once per teacher per day; activity entries may repeat
        // and skip this lookup.
        if (draft.attendanceType != TeacherAttendanceType.ACTIVITY) {
            val existingDailyEvent = teacherAttendanceDao.findDailyAttendanceType(
                schoolId = normalizedSchoolId,
                teacherUsername = normalizedUsername,
                attendanceDate = dateKey,
                attendanceType = draft.attendanceType.name
            )
            // A duplicate is rejected only when the draft has no id. A draft that carries an id
            // counts as an edit and goes on to overwrite that row. The existing record is returned
            // with the error so the caller can show it.
            if (existingDailyEvent != null && draft.attendanceId.trim().isBlank()) {
                val duplicateMessage = when (draft.attendanceType) {
                    TeacherAttendanceType.CHECK_IN ->
                        appContext.getString(R.string.staff_attendance_check_in_once_only)
                    TeacherAttendanceType.CHECK_OUT ->
                        appContext.getString(R.string.staff_attendance_check_out_once_only)
                    TeacherAttendanceType.ACTIVITY ->
                        appContext.getString(R.string.staff_attendance_submit_success_activity)
                }
                return TeacherAttendanceSubmitResult(
                    success = false,
                    message = duplicateMessage,
                    attendance = existingDailyEvent.toRecord()
                )
            }
        }
        // A blank draft id is derived. Check-in and check-out keys have no time part, so they
        // match the daily uniqueness rule above. Activity keys end with the event time, so
        // "sch1|t01|activity|<dateKey>|1700000000000" and a later entry the same day stay separate
        // rows.
        val attendanceId = draft.attendanceId.trim().ifBlank {
            if (draft.attendanceType == TeacherAttendanceType.ACTIVITY) {
                listOf(
                    normalizedSchoolId.lowercase(),
                    normalizedUsername.lowercase(),
                    draft.attendanceType.name.lowercase(),
                    dateKey,
                    eventTime.toString()
                ).joinToString("|")
            } else {
                listOf(
                    normalizedSchoolId.lowercase(),
                    normalizedUsername.lowercase(),
                    draft.attendanceType.name.lowercase(),
                    dateKey
                ).joinToString("|")
            }.ifBlank { UUID.randomUUID().toString() }
        }

        // Coordinates of exactly 0.0 and 0.0 are read as no location fix. Otherwise Locale.US
        // keeps the decimal point fixed, so latitude -6.2 and longitude 106.816666 become "Lat
        // -6.20000, Lng 106.81667".
        val normalizedLabel = draft.locationLabel.trim().ifBlank {
            if (draft.latitude == 0.0 && draft.longitude == 0.0) {
                appContext.getString(R.string.staff_attendance_location_unavailable)
            } else {
                val lat = String.format(Locale.US, "%.5f", draft.latitude)
                val lng = String.format(Locale.US, "%.5f", draft.longitude)
                "Lat $lat, Lng $lng"
            }
        }

        teacherAttendanceDao.upsert(
            TeacherAttendanceEntity(
                attendanceId = attendanceId,
                teacherName = draft.teacherName.trim(),
                teacherUsername = normalizedUsername,
                teacherRole = draft.teacherRole.trim(),
                schoolId = normalizedSchoolId,
                status = draft.status.name,
                attendanceType = draft.attendanceType.name,
                activityNote = draft.activityNote.trim(),
                attendanceDate = dateKey,
                latitude = draft.latitude,
                longitude = draft.longitude,
                locationLabel = normalizedLabel,
                photoBase64 = draft.photoBase64.trim(),
                timestamp = eventTime,
                updatedAtMs = now,
                platform = draft.platform.trim().ifBlank { "ANDROID" },
                isSynced = false,
                lastSyncAttemptMs = 0L
            )
        )
        PresensiWidgetUpdater.refreshAll(appContext)

        // The upload runs before the read-back, so the returned record shows the synced state left
        // by this attempt. A failed upload still ends in success, with the row left pending.
        syncPendingTeacherAttendanceSafely(caller = "submit")
        val persisted = teacherAttendanceDao.findByAttendanceId(attendanceId)?.toRecord()

        // Only PRESENT picks its message by attendance type. LATE, SICK and LEAVE use one message
        // each, whatever the type.
        val message = when (draft.status) {
            TeacherAttendanceStatus.PRESENT -> when (draft.attendanceType) {
                TeacherAttendanceType.CHECK_IN -> appContext.getString(R.string.staff_attendance_submit_success_check_in)
                TeacherAttendanceType.CHECK_OUT -> appContext.getString(R.string.staff_attendance_submit_success_check_out)
                TeacherAttendanceType.ACTIVITY -> appContext.getString(R.string.staff_attendance_submit_success_activity)
            }
            TeacherAttendanceStatus.LATE -> appContext.getString(R.string.staff_attendance_submit_success_late)
            TeacherAttendanceStatus.SICK -> appContext.getString(R.string.staff_attendance_submit_success_sick)
            TeacherAttendanceStatus.LEAVE -> appContext.getString(R.string.staff_attendance_submit_success_leave)
        }
        return TeacherAttendanceSubmitResult(
            success = true,
            message = message,
            attendance = persisted
        )
    }

    suspend fun deleteTeacherAttendance(attendanceId: String): Boolean {
        // Removes only the local row; no delete is sent through the sync client. The widgets are
        // refreshed only when a row was actually removed.
        val deletedRows = teacherAttendanceDao.deleteByAttendanceId(attendanceId.trim())
        if (deletedRows > 0) {
            PresensiWidgetUpdater.refreshAll(appContext)
        }
        return deletedRows > 0
    }

    suspend fun insertStaffReminderLog(
        schoolId: String,
        dateKey: String,
        username: String,
        fullName: String,
        role: String,
        method: String,
        status: String,
        sentAtMs: Long,
        messagePreview: String
    ): Long {
        val normalizedSchoolId = schoolId.trim()
        val normalizedDateKey = dateKey.trim()
        val normalizedUsername = username.trim()
        if (
            normalizedSchoolId.isBlank() ||
            normalizedDateKey.isBlank() ||
            normalizedUsername.isBlank()
        ) {
            // Returns 0 when school, date or username is blank, so callers can tell that nothing
            // was written from the DAO's own insert result.
            return 0L
        }
        return staffReminderLogDao.insert(
            StaffReminderLogEntity(
                schoolId = normalizedSchoolId,
                dateKey = normalizedDateKey,
                username = normalizedUsername,
                fullName = fullName.trim(),
                role = role.trim(),
                method = method.trim(),
                status = status.trim(),
                sentAtMs = sentAtMs,
                messagePreview = messagePreview.trim()
            )
        )
    }

    suspend fun getLatestStaffReminderSentAt(
        schoolId: String,
        dateKey: String,
        username: String,
        method: String
    ): Long? {
        val normalizedSchoolId = schoolId.trim()
        val normalizedDateKey = dateKey.trim()
        val normalizedUsername = username.trim()
        val normalizedMethod = method.trim()
        if (
            normalizedSchoolId.isBlank() ||
            normalizedDateKey.isBlank() ||
            normalizedUsername.isBlank() ||
            normalizedMethod.isBlank()
        ) {
            // Null here means either a blank input or no matching log, because the DAO result is
            // passed through unchanged.
            return null
        }
        return staffReminderLogDao.latestSentAtByUserDateMethod(
            normalizedSchoolId,
            normalizedDateKey,
            normalizedUsername,
            normalizedMethod
        )
    }

    suspend fun countStaffReminderByUserDateMethod(
        schoolId: String,
        dateKey: String,
        username: String,
        method: String
    ): Int {
        val normalizedSchoolId = schoolId.trim()
        val normalizedDateKey = dateKey.trim()
        val normalizedUsername = username.trim()
        val normalizedMethod = method.trim()
        if (
            normalizedSchoolId.isBlank() ||
            normalizedDateKey.isBlank() ||
            normalizedUsername.isBlank() ||
            normalizedMethod.isBlank()
        ) {
            return 0
        }
        return staffReminderLogDao.countByUserDateMethod(
            normalizedSchoolId,
            normalizedDateKey,
            normalizedUsername,
            normalizedMethod
        )
    }

    suspend fun syncPendingTeacherAttendance(): Boolean {
        // Without a configured client the pass returns false at once and leaves every row pending
        // for a later call.
        if (!teacherAttendanceSyncClient.isConfigured()) return false
        var syncedAny = false

        loop@ while (true) {
            val pendingChunk = teacherAttendanceDao.pendingSync(limit = FinanceConstants.ATTENDANCE_SYNC_BATCH_SIZE)
            if (pendingChunk.isEmpty()) break@loop

            val pendingIds = pendingChunk.map { it.attendanceId }
            // The attempt time is stamped before the upload, so rows in a chunk that fails or
            // throws still record when they were last tried.
            teacherAttendanceDao.markSyncAttempted(pendingIds, System.currentTimeMillis())

            val syncResult = teacherAttendanceSyncClient.upsertAttendance(pendingChunk)
            // A failed response ends the pass. Rows sent in that chunk stay unsynced and are
            // picked up again by the next call.
            if (!syncResult.success) break@loop

            // An empty id list from the server means the whole chunk was accepted
            val syncedIds = syncResult.syncedIds.ifEmpty { pendingIds.toSet() }
            // Only ids in the server's accepted set are marked synced. Rows it left out stay
            // pending.
            if (syncedIds.isNotEmpty()) {
                teacherAttendanceDao.markSynced(
                    attendanceIds = syncedIds.toList(),
                    syncedAtMs = System.currentTimeMillis()
                )
                PresensiWidgetUpdater.refreshAll(appContext)
                syncedAny = true
            }

            // A chunk with fewer than 40 rows ends the pass. A chunk of 40 or more triggers
            // another pendingSync query.
            if (pendingChunk.size < 40) break@loop
        }

        return syncedAny
    }

    suspend fun syncPendingTeacherAttendanceSafely(caller: String): Boolean {
        // Turns any exception from the pass into false and logs the caller label, so submit paths
        // and other callers never see a sync error.
        return runCatching { syncPendingTeacherAttendance() }
            .onFailure { error ->
                AppLogger.w(
                    TAG,
                    "syncPendingTeacherAttendance exception caller=$caller",
                    error
                )
            }
            .getOrDefault(false)
    }

    /**
     * Follows the same chunked pass as the teacher upload, but it does not refresh the widgets
     * after marking rows synced.
     */
    suspend fun syncPendingPrayerAttendance(): Boolean {
        if (!teacherAttendanceSyncClient.isConfigured()) return false
        var syncedAny = false

        loop@ while (true) {
            val pendingChunk = prayerAttendanceDao.pendingSync(limit = FinanceConstants.ATTENDANCE_SYNC_BATCH_SIZE)
            if (pendingChunk.isEmpty()) break@loop

            val pendingIds = pendingChunk.map { it.prayerAttendanceId }
            prayerAttendanceDao.markSyncAttempted(pendingIds, System.currentTimeMillis())

            val syncResult = teacherAttendanceSyncClient.upsertPrayerAttendance(pendingChunk)
            if (!syncResult.success) break@loop

            val syncedIds = syncResult.syncedIds.ifEmpty { pendingIds.toSet() }
            if (syncedIds.isNotEmpty()) {
                prayerAttendanceDao.markSynced(
                    attendanceIds = syncedIds.toList(),
                    syncedAtMs = System.currentTimeMillis()
                )
                syncedAny = true
            }

            if (pendingChunk.size < 40) break@loop
        }

        return syncedAny
    }

    suspend fun syncPendingPrayerAttendanceSafely(caller: String): Boolean {
        return runCatching { syncPendingPrayerAttendance() }
            .onFailure { error ->
                AppLogger.w(
                    TAG,
                    "syncPendingPrayerAttendance exception caller=$caller",
                    error
                )
            }
            .getOrDefault(false)
    }

    suspend fun refreshTeacherAttendanceFromServer(
        schoolId: String,
        teacherUsername: String,
        includeAllUsers: Boolean
    ): Boolean {
        val normalizedSchoolId = schoolId.trim()
        val normalizedTeacherUsername = teacherUsername.trim()
        if (normalizedSchoolId.isBlank()) return false
        if (!includeAllUsers && normalizedTeacherUsername.isBlank()) return false

        // A school-wide refresh passes a null username, which asks the client for every user's
        // rows in that school.
        val remoteRows = teacherAttendanceSyncClient.listAttendance(
            schoolId = normalizedSchoolId,
            teacherUsername = if (includeAllUsers) null else normalizedTeacherUsername
        )
        // An empty remote list returns false and leaves local rows untouched, so an empty server
        // answer never clears the local data.
        if (remoteRows.isEmpty()) return false
        // Server rows are written through the same upsert path as local edits, and the widgets are
        // refreshed to show them.
        teacherAttendanceDao.upsertAll(remoteRows)
        PresensiWidgetUpdater.refreshAll(appContext)
        return true
    }

    suspend fun refreshPrayerAttendanceFromServer(
        schoolId: String,
        teacherUsername: String
    ): Boolean {
        val normalizedSchoolId = schoolId.trim()
        val normalizedTeacherUsername = teacherUsername.trim()
        if (normalizedSchoolId.isBlank() || normalizedTeacherUsername.isBlank()) return false

        val remoteRows = teacherAttendanceSyncClient.listPrayerAttendance(
            schoolId = normalizedSchoolId,
            teacherUsername = normalizedTeacherUsername
        )
        // Prayer refresh always needs a username, because no school-wide variant exists for prayer
        // rows.
        if (remoteRows.isEmpty()) return false
        prayerAttendanceDao.upsertAll(remoteRows)
        PresensiWidgetUpdater.refreshAll(appContext)
        return true
    }

    companion object {
        private const val TAG = "AttendanceRepository"
    }
}
