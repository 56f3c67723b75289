/*
 * Room queries for prayer attendance rows: inserts that overwrite on conflict, per-teacher reads,
 * and an upload queue. A sync pass takes a batch from pendingSync, then calls markSynced on
 * success or markSyncAttempted on failure.
 */
package com.quarario.app.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface PrayerAttendanceDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: PrayerAttendanceEntity): Long

    /**
     * Same overwrite rule applied per entity in one call.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(entities: List<PrayerAttendanceEntity>)

    @Query(
        """
        SELECT * FROM prayer_attendance
        WHERE schoolId = :schoolId
          AND teacherUsername = :teacherUsername
          AND attendanceDate BETWEEN :startDate AND :endDate
        ORDER BY attendanceDate ASC, timestamp ASC, id ASC
        """
    )
    /**
     * BETWEEN compares the date strings as text and includes both ends, so the range is only
     * correct when dates sort lexically.
     */
    suspend fun listByTeacherDateRange(schoolId: String, teacherUsername: String, startDate: String, endDate: String): List<PrayerAttendanceEntity>

    @Query(
        """
        SELECT * FROM prayer_attendance
        WHERE schoolId = :schoolId
          AND teacherUsername = :teacherUsername
        ORDER BY timestamp DESC, id DESC
        """
    )
    /**
     * The Flow re-emits whenever the table changes, newest marks first, with id breaking timestamp
     * ties.
     */
    fun observeByTeacher(schoolId: String, teacherUsername: String): Flow<List<PrayerAttendanceEntity>>

    @Query(
        """
        SELECT * FROM prayer_attendance
        WHERE isSynced = 0
        ORDER BY lastSyncAttemptMs ASC, timestamp ASC
        LIMIT :limit
        """
    )
    /**
     * Rows never attempted keep lastSyncAttemptMs 0 and come first, while failed rows move behind
     * them once markSyncAttempted stamps a later time.
     */
    suspend fun pendingSync(limit: Int): List<PrayerAttendanceEntity>

    @Query(
        """
        UPDATE prayer_attendance
        SET isSynced = 1, lastSyncAttemptMs = :syncedAtMs
        WHERE prayerAttendanceId IN (:attendanceIds)
        """
    )
    /**
     * Reuses lastSyncAttemptMs as the sync time; an empty id list updates nothing.
     */
    suspend fun markSynced(attendanceIds: List<String>, syncedAtMs: Long)

    @Query(
        """
        UPDATE prayer_attendance
        SET lastSyncAttemptMs = :attemptAtMs
        WHERE prayerAttendanceId IN (:attendanceIds)
        """
    )
    /**
     * Leaves isSynced at 0, so these rows stay queued but move to the back of pendingSync's order.
     */
    suspend fun markSyncAttempted(attendanceIds: List<String>, attemptAtMs: Long)
}
