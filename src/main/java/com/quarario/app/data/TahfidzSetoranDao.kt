/*
 * Room access to tahfidz_setoran rows. observeLatest streams the newest rows, pendingSync returns
 * rows not yet synced with the oldest first, upsert writes a whole row, and markSynced flags
 * uploaded ids as synced.
 */
package com.quarario.app.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface TahfidzSetoranDao {
    @Query("SELECT * FROM tahfidz_setoran ORDER BY dateKey DESC, updatedAt DESC LIMIT :limit")
    fun observeLatest(limit: Int = 200): Flow<List<TahfidzSetoranEntity>>

    /**
     * Any status other than 'SYNCED' counts as pending. The ascending updatedAt order hands the
     * oldest edits out first.
     */
    @Query("SELECT * FROM tahfidz_setoran WHERE syncStatus != 'SYNCED' ORDER BY updatedAt ASC LIMIT :limit")
    suspend fun pendingSync(limit: Int): List<TahfidzSetoranEntity>

    /**
     * REPLACE overwrites the entire conflicting row, including its syncStatus.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: TahfidzSetoranEntity)

    /**
     * This also overwrites updatedAt, which changes the order used by observeLatest.
     */
    @Query("UPDATE tahfidz_setoran SET syncStatus = 'SYNCED', updatedAt = :updatedAt WHERE id IN (:ids)")
    suspend fun markSynced(ids: List<String>, updatedAt: Long)
}
