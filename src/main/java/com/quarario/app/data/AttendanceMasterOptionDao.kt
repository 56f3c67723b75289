/*
 * Room access to attendance master options. It provides flows that read options by type, a query
 * for rows still waiting to be uploaded, replacing inserts, and a bulk update that marks rows as
 * synced.
 */
package com.quarario.app.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface AttendanceMasterOptionDao {
    @Query("SELECT * FROM attendance_master_options WHERE schoolId = :schoolId AND optionType = :optionType ORDER BY optionValue")
    fun observeByType(schoolId: String, optionType: String): Flow<List<AttendanceMasterOptionEntity>>

    /**
     * Same as observeByType but across every school.
     */
    @Query("SELECT * FROM attendance_master_options WHERE optionType = :optionType ORDER BY optionValue")
    fun observeByTypeAll(optionType: String): Flow<List<AttendanceMasterOptionEntity>>

    /**
     * Rows in any of the three local statuses, including DELETED_LOCAL ones, oldest updatedAt
     * first, at most limit rows.
     */
    @Query("SELECT * FROM attendance_master_options WHERE schoolId = :schoolId AND syncStatus IN ('LOCAL_ONLY','MODIFIED_LOCAL','DELETED_LOCAL') ORDER BY updatedAt LIMIT :limit")
    suspend fun pendingSync(schoolId: String, limit: Int): List<AttendanceMasterOptionEntity>

    /**
     * REPLACE also fires on the unique (schoolId, optionType, optionValue) index. A row with a new
     * id but the same triple removes the old row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: AttendanceMasterOptionEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(entities: List<AttendanceMasterOptionEntity>)

    /**
     * Sets each listed id to SYNCED whatever its earlier status was, and stamps the given
     * updatedAt.
     */
    @Query("UPDATE attendance_master_options SET syncStatus = 'SYNCED', updatedAt = :updatedAt WHERE id IN (:ids)")
    suspend fun markSynced(ids: List<String>, updatedAt: Long)
}
