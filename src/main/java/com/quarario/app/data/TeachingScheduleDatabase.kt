package com.quarario.app.data

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * Schema changes must bump version; schema JSON export is turned off.
 */
@Database(
    entities = [
        TeachingScheduleEntity::class
    ],
    version = 7,
    exportSchema = false
)
abstract class TeachingScheduleDatabase : RoomDatabase() {
    abstract fun teachingScheduleDao(): TeachingScheduleDao
}
