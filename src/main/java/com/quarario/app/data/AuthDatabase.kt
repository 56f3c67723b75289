/*
 * Room database with the app_users entity as its only table, at schema version 5, exposing that
 * table's DAO.
 */
package com.quarario.app.data

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [AppUserEntity::class], version = 5, exportSchema = false)
abstract class AuthDatabase : RoomDatabase() {
    abstract fun appUserDao(): AppUserDao
}
