package com.quarario.app.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface TahfidzSetoranDao {
    @Query("SELECT * FROM tahfidz_setoran ORDER BY tanggal DESC, updated_at DESC LIMIT :limit")
    fun observeLatest(limit: Int = 200): Flow<List<TahfidzSetoranEntity>>

    /**
     * Oldest edits come first, so repeated batches drain the queue in edit order.
     */
    @Query("SELECT * FROM tahfidz_setoran WHERE is_synced = 0 ORDER BY updated_at ASC LIMIT :limit")
    suspend fun pendingSync(limit: Int): List<TahfidzSetoranEntity>

    /**
     * REPLACE deletes the conflicting row and inserts this one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: TahfidzSetoranEntity)

    /**
     * This also overwrites updated_at, which changes the order used by observeLatest.
     */
    @Query("UPDATE tahfidz_setoran SET is_synced = 1, updated_at = :updatedAt WHERE id IN (:ids)")
    suspend fun markSynced(ids: List<String>, updatedAt: Long)
}
