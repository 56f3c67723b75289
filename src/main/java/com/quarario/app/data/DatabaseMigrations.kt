/*
 * Holds the Room migrations that take the transactions table from schema version 1 to 6. Each step
 * only adds columns with defaults, backfills data or adds indexes, so existing rows stay valid in
 * place. Room runs the steps in order when an installed database is several versions behind.
 */
package com.quarario.app.data

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object DatabaseMigrations {
    val MIGRATION_1_2 = object : Migration(1, 2) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // Existing rows get 0 for the new flag.
            db.execSQL("ALTER TABLE transactions ADD COLUMN isSynced INTEGER NOT NULL DEFAULT 0")
        }
    }

    val MIGRATION_2_3 = object : Migration(2, 3) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // SQLite requires a non-null default when adding a NOT NULL column, so existing rows
            // get empty strings.
            db.execSQL("ALTER TABLE transactions ADD COLUMN inputByName TEXT NOT NULL DEFAULT ''")
            db.execSQL("ALTER TABLE transactions ADD COLUMN inputByUsername TEXT NOT NULL DEFAULT ''")
            db.execSQL("ALTER TABLE transactions ADD COLUMN inputByRole TEXT NOT NULL DEFAULT ''")
            db.execSQL("ALTER TABLE transactions ADD COLUMN inputBySchoolId TEXT NOT NULL DEFAULT ''")
        }
    }

    val MIGRATION_3_4 = object : Migration(3, 4) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL("ALTER TABLE transactions ADD COLUMN sourceDetail TEXT NOT NULL DEFAULT ''")
            db.execSQL("ALTER TABLE transactions ADD COLUMN destinationDetail TEXT NOT NULL DEFAULT ''")
        }
    }

    val MIGRATION_4_5 = object : Migration(4, 5) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL("ALTER TABLE transactions ADD COLUMN syncKey TEXT NOT NULL DEFAULT ''")
            db.execSQL("ALTER TABLE transactions ADD COLUMN isDeleted INTEGER NOT NULL DEFAULT 0")
            // Rows that existed before this step default to the 'UPSERT' action.
            db.execSQL("ALTER TABLE transactions ADD COLUMN syncAction TEXT NOT NULL DEFAULT 'UPSERT'")
        }
    }

    val MIGRATION_5_6 = object : Migration(5, 6) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL("ALTER TABLE transactions ADD COLUMN updatedAtMs INTEGER NOT NULL DEFAULT 0")
            // Copies each row's timestamp into the new column; a row whose timestamp is 0 keeps 0.
            db.execSQL("UPDATE transactions SET updatedAtMs = timestamp WHERE updatedAtMs = 0")
            // IF NOT EXISTS lets this statement succeed even when the index is already present.
            db.execSQL("CREATE INDEX IF NOT EXISTS index_transactions_updatedAtMs ON transactions(updatedAtMs)")
            db.execSQL("CREATE INDEX IF NOT EXISTS index_transactions_syncKey ON transactions(syncKey)")
        }
    }
}
