package com.quarario.app.data

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * One database per month. Version 6 is where DatabaseMigrations.MIGRATION_5_6 leaves the schema.
 */
@Database(entities = [TransactionEntity::class], version = 6, exportSchema = false)
abstract class MonthlyFinanceDatabase : RoomDatabase() {
    abstract fun transactionDao(): TransactionDao
}
