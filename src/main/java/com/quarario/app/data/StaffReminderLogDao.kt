/*
 * Room access to the staff reminder log: inserts one row per sent reminder, streams a school's
 * entries for one date key newest first, and gives the count and latest send time for one user,
 * date and method.
 */
package com.quarario.app.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface StaffReminderLogDao {
    /**
     * With the entity's default id of 0, Room generates a new key, so REPLACE only applies when an
     * existing id is reused; the returned Long is the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: StaffReminderLogEntity): Long

    @Query(
        """
        SELECT * FROM staff_reminder_log
        WHERE schoolId = :schoolId AND dateKey = :dateKey
        ORDER BY sentAtMs DESC
        """,
    )
    /**
     * Room re-emits the list whenever the table changes, so observers stay current without
     * polling.
     */
    fun observeByDate(schoolId: String, dateKey: String): Flow<List<StaffReminderLogEntity>>

    /**
     * COALESCE turns the null MAX of an empty match into 0, so 0 means nothing has been sent yet.
     */
    @Query(
        """
        SELECT COALESCE(MAX(sentAtMs), 0) FROM staff_reminder_log
        WHERE schoolId = :schoolId AND dateKey = :dateKey AND username = :username AND method = :method
        """,
    )
    suspend fun latestSentAtByUserDateMethod(
        schoolId: String,
        dateKey: String,
        username: String,
        method: String,
    ): Long

    @Query(
        """
        SELECT COUNT(*) FROM staff_reminder_log
        WHERE schoolId = :schoolId AND dateKey = :dateKey AND username = :username AND method = :method
        """,
    )
    suspend fun countByUserDateMethod(
        schoolId: String,
        dateKey: String,
        username: String,
        method: String,
    ): Int
}
