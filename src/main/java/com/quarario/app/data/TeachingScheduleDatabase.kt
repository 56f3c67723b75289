/*
 * Room database with only teaching schedule entities at schema version 7, built lazily as a
 * process-wide singleton.
 */
package com.quarario.app.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [
        TeachingScheduleEntity::class
    ],
    version = 7,
    exportSchema = false
)
abstract class TeachingScheduleDatabase : RoomDatabase() {
    abstract fun teachingScheduleDao(): TeachingScheduleDao

    companion object {
        /**
         * Volatile makes a finished instance visible to other threads, so the unlocked first read
         * can return it.
         */
        @Volatile
        private var instance: TeachingScheduleDatabase? = null

        // One database per process: the repository takes its DAO, the view model the repository.
        fun getInstance(context: Context): TeachingScheduleDatabase = instance ?: synchronized(this) {
            // This second check inside the lock stops two racing threads from building two
            // databases. applicationContext avoids holding an activity, and a version change
            // without migrations drops and recreates the tables.
            instance ?: Room.databaseBuilder(
                context.applicationContext,
                TeachingScheduleDatabase::class.java,
                "teaching_schedule.db"
            ).fallbackToDestructiveMigration().build().also { instance = it }
        }
    }
}
