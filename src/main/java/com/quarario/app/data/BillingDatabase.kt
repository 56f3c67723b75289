/*
 * Room database at version 1 that holds only the bills table and is reached through billDao.
 */
package com.quarario.app.data

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(
    entities = [BillEntity::class],
    version = 1,
    exportSchema = false
)
abstract class BillingDatabase : RoomDatabase() {
    abstract fun billDao(): BillDao
}
