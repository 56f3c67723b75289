package com.quarario.app.data

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * studentDao is the hand-written StudentDao_Impl, so it is not abstract: Room would otherwise
 * generate a second StudentDao_Impl.
 */
@Database(
    entities = [StudentEntity::class],
    version = 2,
    exportSchema = false
)
abstract class StudentLocalDatabase : RoomDatabase() {
    fun studentDao(): StudentDao = StudentDao_Impl(this)
}
