/*
 * Reads and writes KBM sessions and their per-student attendance rows through Room. Screens watch
 * the Flow queries, which re-emit when their tables change. Syncing takes the oldest unsynced
 * sessions, then each session's unsynced items, and records the outcome with the two mark calls,
 * which also move updatedAt.
 */
package com.quarario.app.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

@Dao
interface KbmDao {
    @Query("SELECT * FROM kbm_sessions ORDER BY updatedAt DESC LIMIT :limit")
    fun observeRecentSessions(limit: Int): Flow<List<KbmSessionEntity>>

    /**
     * Matches all four fields; gives null when none match, and if several match, LIMIT 1 returns
     * just one of them in no set order.
     */
    @Query("SELECT * FROM kbm_sessions WHERE dateKey = :dateKey AND kelas = :kelas AND subject = :subject AND period = :period LIMIT 1")
    suspend fun findSession(dateKey: String, kelas: String, subject: String, period: Int): KbmSessionEntity?

    @Query("SELECT * FROM kbm_sessions ORDER BY updatedAt DESC")
    suspend fun listAllSessions(): List<KbmSessionEntity>

    /**
     * Any status other than 'SYNCED' counts as pending; the oldest come first so they are sent in
     * edit order.
     */
    @Query("SELECT * FROM kbm_sessions WHERE syncStatus != 'SYNCED' ORDER BY updatedAt ASC LIMIT :limit")
    suspend fun pendingSessions(limit: Int): List<KbmSessionEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertSession(session: KbmSessionEntity)

    /**
     * A clash on id or on the unique sessionId and studentId pair replaces the old row, so a
     * student stays at one row per session.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAttendanceItems(items: List<KbmAttendanceEntity>)

    @Query("UPDATE kbm_sessions SET syncStatus = :syncStatus, updatedAt = :updatedAt WHERE id = :sessionId")
    suspend fun markSessionSyncStatus(sessionId: String, syncStatus: String, updatedAt: Long)

    @Query("SELECT DISTINCT kelas FROM kbm_sessions ORDER BY kelas ASC")
    fun observeDistinctClasses(): Flow<List<String>>

    @Query("SELECT * FROM kbm_attendance_items WHERE sessionId = :sessionId ORDER BY studentId ASC")
    fun observeAttendanceBySession(sessionId: String): Flow<List<KbmAttendanceEntity>>

    /**
     * Stamps every item in the session, pending or not, with one status and time.
     */
    @Query("UPDATE kbm_attendance_items SET syncStatus = :syncStatus, updatedAt = :updatedAt WHERE sessionId = :sessionId")
    suspend fun markAttendanceSyncStatusBySession(sessionId: String, syncStatus: String, updatedAt: Long)

    @Query("SELECT * FROM kbm_attendance_items WHERE sessionId = :sessionId ORDER BY studentId ASC")
    suspend fun listAttendanceBySession(sessionId: String): List<KbmAttendanceEntity>

    @Query("SELECT * FROM kbm_attendance_items WHERE sessionId = :sessionId AND syncStatus != 'SYNCED' ORDER BY updatedAt ASC")
    suspend fun pendingAttendanceBySession(sessionId: String): List<KbmAttendanceEntity>

    @Query("SELECT * FROM kbm_attendance_items ORDER BY updatedAt DESC")
    suspend fun listAllAttendance(): List<KbmAttendanceEntity>

    /**
     * Runs as one transaction, so the session and its items are committed together or not at all.
     */
    @Transaction
    suspend fun upsertSessionWithItems(session: KbmSessionEntity, items: List<KbmAttendanceEntity>) {
        upsertSession(session)
        upsertAttendanceItems(items)
    }
}
