/*
 * Keeps the local Room store for halaqoh groups, their student members, targets and attendance,
 * and drives an upload queue over them. Each upsert uses REPLACE and stores whatever syncStatus
 * the caller set on the entity. A sync pass reads a batch with a pending query, which returns
 * 'PENDING' and 'ERROR' rows oldest first. It uploads that batch, then passes the same ids to the
 * matching mark-synced call. Attendance items have no pending query of their own and are marked by
 * session id instead.
 */
package com.quarario.app.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface HalaqohDao {

    /**
     * The Flow re-emits whenever halaqoh_groups changes, newest edit first; inactive groups stay
     * in the table but are hidden here.
     */
    @Query("SELECT * FROM halaqoh_groups WHERE isActive = 1 ORDER BY updatedAt DESC")
    fun observeActiveGroups(): Flow<List<HalaqohGroupEntity>>

    /**
     * Pulls rows still to upload, oldest change first. Rows marked 'ERROR' are retried alongside
     * 'PENDING' ones, and limit caps one batch.
     */
    @Query("SELECT * FROM halaqoh_groups WHERE syncStatus IN ('PENDING', 'ERROR') ORDER BY updatedAt ASC LIMIT :limit")
    suspend fun pendingGroups(limit: Int): List<HalaqohGroupEntity>

    /**
     * REPLACE deletes any row that clashes on id or on the unique schoolId and name pair, then
     * inserts the new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertGroup(entity: HalaqohGroupEntity)

    /**
     * Also overwrites updatedAt, so synced rows move in every updatedAt ordering; an empty ids
     * list updates nothing.
     */
    @Query("UPDATE halaqoh_groups SET syncStatus = 'SYNCED', updatedAt = :updatedAt WHERE id IN (:ids)")
    suspend fun markGroupsSynced(ids: List<String>, updatedAt: Long)

    /**
     * Only active members, sorted by name; rows deactivated for sync are left out.
     */
    @Query("SELECT * FROM halaqoh_group_students WHERE groupId = :groupId AND isActive = 1 ORDER BY studentName ASC")
    suspend fun membersByGroup(groupId: String): List<HalaqohGroupStudentEntity>

    @Query("SELECT * FROM halaqoh_group_students WHERE syncStatus IN ('PENDING', 'ERROR') ORDER BY updatedAt ASC LIMIT :limit")
    suspend fun pendingMembers(limit: Int): List<HalaqohGroupStudentEntity>

    /**
     * The unique groupId and studentId index means a new id for an existing pair replaces the old
     * row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertMembers(entities: List<HalaqohGroupStudentEntity>)

    /**
     * Hard delete, so nothing is left for a sync pass to push, unlike deactivateMembersByGroup.
     */
    @Query("DELETE FROM halaqoh_group_students WHERE groupId = :groupId")
    suspend fun deleteMembersByGroup(groupId: String)

    /**
     * Marks every member row of the group inactive and pending, so the next sync pushes the removal.
     */
    @Query("UPDATE halaqoh_group_students SET isActive = 0, syncStatus = 'PENDING', updatedAt = :updatedAt WHERE groupId = :groupId")
    suspend fun deactivateMembersByGroup(groupId: String, updatedAt: Long)

    @Query("UPDATE halaqoh_group_students SET syncStatus = 'SYNCED', updatedAt = :updatedAt WHERE id IN (:ids)")
    suspend fun markMembersSynced(ids: List<String>, updatedAt: Long)

    /**
     * With several active targets, the one with the latest updatedAt wins; returns null when the
     * group has none.
     */
    @Query("SELECT * FROM halaqoh_targets WHERE groupId = :groupId AND isActive = 1 ORDER BY updatedAt DESC LIMIT 1")
    suspend fun activeTargetByGroup(groupId: String): HalaqohTargetEntity?

    @Query("SELECT * FROM halaqoh_targets WHERE syncStatus IN ('PENDING', 'ERROR') ORDER BY updatedAt ASC LIMIT :limit")
    suspend fun pendingTargets(limit: Int): List<HalaqohTargetEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertTarget(entity: HalaqohTargetEntity)

    @Query("UPDATE halaqoh_targets SET syncStatus = 'SYNCED', updatedAt = :updatedAt WHERE id IN (:ids)")
    suspend fun markTargetsSynced(ids: List<String>, updatedAt: Long)

    /**
     * Returns the 120 latest sessions by dateKey by default, in every sync state.
     */
    @Query("SELECT * FROM halaqoh_attendance_sessions ORDER BY dateKey DESC LIMIT :limit")
    fun observeLatestAttendanceSessions(limit: Int = 120): Flow<List<HalaqohAttendanceSessionEntity>>

    @Query("SELECT * FROM halaqoh_attendance_sessions WHERE syncStatus IN ('PENDING', 'ERROR') ORDER BY updatedAt ASC LIMIT :limit")
    suspend fun pendingAttendanceSessions(limit: Int): List<HalaqohAttendanceSessionEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAttendanceSession(entity: HalaqohAttendanceSessionEntity)

    @Query("UPDATE halaqoh_attendance_sessions SET syncStatus = 'SYNCED', updatedAt = :updatedAt WHERE id IN (:ids)")
    suspend fun markAttendanceSessionsSynced(ids: List<String>, updatedAt: Long)

    /**
     * No sync or active filter here, so every item of the session is returned.
     */
    @Query("SELECT * FROM halaqoh_attendance_items WHERE sessionId = :sessionId ORDER BY studentId ASC")
    suspend fun attendanceItemsBySession(sessionId: String): List<HalaqohAttendanceItemEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAttendanceItems(items: List<HalaqohAttendanceItemEntity>)

    /**
     * Marks by session id, so all items of those sessions flip together; pass the ids of sessions
     * just uploaded.
     */
    @Query("UPDATE halaqoh_attendance_items SET syncStatus = 'SYNCED', updatedAt = :updatedAt WHERE sessionId IN (:sessionIds)")
    suspend fun markAttendanceItemsSyncedBySession(sessionIds: List<String>, updatedAt: Long)
}
