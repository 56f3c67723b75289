package com.quarario.app.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

/**
 * Implemented by the hand-written StudentDao_Impl.java (StudentLocalDatabase.studentDao), not by
 * Room's processor; its SQL is the one that runs.
 */
@Dao
interface StudentDao {

    /**
     * REPLACE deletes a row whose key conflicts and inserts this one, returning the new rowId.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(student: StudentEntity): Long

    @Update
    suspend fun update(student: StudentEntity): Int

    // ── Observe (Flow) ────────────────────────────────────────────────────────

    @Query("SELECT * FROM students WHERE isDeleted = 0 ORDER BY nama ASC")
    fun observeAllActive(): Flow<List<StudentEntity>>

    @Query("SELECT * FROM students WHERE isDeleted = 0 AND rombel = :kelas ORDER BY nama ASC")
    fun observeByClass(kelas: String): Flow<List<StudentEntity>>

    // ── Observe (One-shot) ────────────────────────────────────────────────────
    @Query("SELECT * FROM students WHERE isDeleted = 0 ORDER BY nama ASC")
    suspend fun observeAllActiveOnce(): List<StudentEntity>

    @Query("SELECT * FROM students WHERE isDeleted = 0 AND rombel = :kelas ORDER BY nama ASC")
    suspend fun observeByClassOnce(kelas: String): List<StudentEntity>

    /**
     * These lookups do not filter isDeleted, so a soft-deleted row can be returned. LIMIT 1 gives
     * one unordered row if several share the value.
     */
    @Query("SELECT * FROM students WHERE serverId = :serverId LIMIT 1")
    suspend fun getByServerId(serverId: String): StudentEntity?

    @Query("SELECT * FROM students WHERE nik = :nik LIMIT 1")
    suspend fun getByNik(nik: String): StudentEntity?

    @Query("SELECT * FROM students WHERE nisn = :nisn LIMIT 1")
    suspend fun getByNisn(nisn: String): StudentEntity?

    // ── Helper sinkronisasi ───────────────────────────────────────────────────
    @Query("SELECT * FROM students WHERE syncStatus != 'SYNCED' ORDER BY updatedAt ASC, localId ASC")
    suspend fun getPendingSync(): List<StudentEntity>

    /**
     * Keeps the row so its deletion can still be synced, while isDeleted = 1 hides it from the
     * active queries. Returns 0 if no row has this localId.
     */
    @Query("UPDATE students SET deletedAt = :deletedAt, syncStatus = :syncStatus, isDeleted = 1 WHERE localId = :localId")
    suspend fun softDelete(localId: Long, deletedAt: Long, syncStatus: String): Int

    /**
     * Overwrites any serverId already stored for this row.
     */
    @Query("UPDATE students SET syncStatus = 'SYNCED', serverId = :serverId, lastSyncedAt = :lastSyncedAt WHERE localId = :localId")
    suspend fun markSynced(localId: Long, serverId: String, lastSyncedAt: Long): Int

    /**
     * Same REPLACE as upsert: the server's copy overwrites a row with the same key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun updateFromServer(student: StudentEntity): Long
}
