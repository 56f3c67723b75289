/*
 * Room access to the teacher_attendance table: Flow reads for a whole school or one teacher,
 * one-shot lookups by teacher and date, and a sync queue. pendingSync reads unsynced rows oldest
 * first. A caller then flags them with markSynced on success, or with markSyncAttempted, which
 * only stamps the attempt time and leaves them queued.
 */
package com.quarario.app.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface TeacherAttendanceDao {
    /**
     * REPLACE deletes any row that clashes on the primary key or a unique index and inserts the
     * new one; the returned Long is the new SQLite rowid.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: TeacherAttendanceEntity): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(entities: List<TeacherAttendanceEntity>)

    /**
     * The Flow re-emits the full list, newest first, whenever the table changes.
     */
    @Query("SELECT * FROM teacher_attendance WHERE schoolId = :schoolId ORDER BY timestamp DESC")
    fun observeBySchool(schoolId: String): Flow<List<TeacherAttendanceEntity>>

    @Query("SELECT * FROM teacher_attendance WHERE schoolId = :schoolId AND teacherUsername = :teacherUsername ORDER BY timestamp DESC")
    fun observeByTeacher(schoolId: String, teacherUsername: String): Flow<List<TeacherAttendanceEntity>>

    @Query(
        """
        SELECT * FROM teacher_attendance
        WHERE schoolId = :schoolId
          AND teacherUsername = :teacherUsername
          AND attendanceDate = :attendanceDate
        ORDER BY timestamp ASC
        """
    )
    /**
     * Ascending timestamp yields the day's records in the order they happened; the list is empty
     * if there are none.
     */
    suspend fun listByTeacherDate(
        schoolId: String,
        teacherUsername: String,
        attendanceDate: String,
    ): List<TeacherAttendanceEntity>

    /**
     * Only rows of the given type count; with several matches, LIMIT 1 returns an arbitrary one.
     */
    @Query(
        """
        SELECT * FROM teacher_attendance
        WHERE schoolId = :schoolId
          AND teacherUsername = :teacherUsername
          AND attendanceDate = :attendanceDate
          AND attendanceType = :attendanceType
        LIMIT 1
        """
    )
    suspend fun findDailyAttendanceType(
        schoolId: String,
        teacherUsername: String,
        attendanceDate: String,
        attendanceType: String,
    ): TeacherAttendanceEntity?

    @Query("SELECT * FROM teacher_attendance WHERE isSynced = 0 ORDER BY timestamp ASC LIMIT :limit")
    suspend fun pendingSync(limit: Int): List<TeacherAttendanceEntity>

    /**
     * Also sets lastSyncAttemptMs to the sync time, so synced rows record when they were
     * confirmed.
     */
    @Query("UPDATE teacher_attendance SET isSynced = 1, lastSyncAttemptMs = :syncedAtMs WHERE attendanceId IN (:attendanceIds)")
    suspend fun markSynced(attendanceIds: List<String>, syncedAtMs: Long)

    /**
     * Rows stay unsynced, so pendingSync picks them up again on the next run.
     */
    @Query("UPDATE teacher_attendance SET lastSyncAttemptMs = :attemptAtMs WHERE attendanceId IN (:attendanceIds)")
    suspend fun markSyncAttempted(attendanceIds: List<String>, attemptAtMs: Long)

    /**
     * Returns the number of deleted rows, which is 0 when no row has that id.
     */
    @Query("DELETE FROM teacher_attendance WHERE attendanceId = :attendanceId")
    suspend fun deleteByAttendanceId(attendanceId: String): Int

    @Query("SELECT * FROM teacher_attendance WHERE attendanceId = :attendanceId LIMIT 1")
    suspend fun findByAttendanceId(attendanceId: String): TeacherAttendanceEntity?
}
