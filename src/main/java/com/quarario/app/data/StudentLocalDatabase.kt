package com.quarario.app.data

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(
    entities = [StudentEntity::class],
    version = 1,
    exportSchema = false
)
abstract class StudentLocalDatabase : RoomDatabase() {
    abstract fun studentDao(): StudentDao
}
