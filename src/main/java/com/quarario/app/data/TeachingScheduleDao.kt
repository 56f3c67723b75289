/*
 * Room access to the teaching_schedules table. Each query filters by schoolId, so one school's
 * rows never appear in another's results. observeBySchool returns a Flow that Room re-emits
 * whenever the table changes, while the suspend methods do one-off reads and writes.
 */
package com.quarario.app.data

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface TeachingScheduleDao {
    /**
     * Orders rows by day, then start time, then subject name.
     */
    @Query(
        """
        SELECT * FROM teaching_schedules
        WHERE schoolId = :schoolId
        ORDER BY dayOfWeek ASC, startTime ASC, subjectName ASC
        """
    )
    fun observeBySchool(schoolId: String): Flow<List<TeachingScheduleEntity>>

    @Query("SELECT * FROM teaching_schedules WHERE schoolId = :schoolId AND id = :id LIMIT 1")
    suspend fun findById(schoolId: String, id: String): TeachingScheduleEntity?

    @Upsert
    suspend fun upsert(item: TeachingScheduleEntity)

    /**
     * Inserts new rows and replaces any whose primary key already exists.
     */
    @Upsert
    suspend fun upsertAll(items: List<TeachingScheduleEntity>)

    @Query("DELETE FROM teaching_schedules WHERE schoolId = :schoolId AND id = :id")
    suspend fun deleteById(schoolId: String, id: String)
}
