/*
 * Defines the Room migrations that step the app_users table from schema version 1 up to 5, one
 * version at a time. Each migration adds columns through a shared ALTER TABLE helper, and the
 * first also replaces the username index with a per-school unique index. Room runs them in
 * sequence, so a database at version 2 passes through 2→3, 3→4 and 4→5.
 */
package com.quarario.app.data

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object AuthDatabaseMigrations {
    /**
     * Every added column is NOT NULL, so each definition must carry a DEFAULT, because SQLite
     * refuses to add a NOT NULL column without one.
     */
    private fun SupportSQLiteDatabase.addColumn(definition: String) {
        execSQL("ALTER TABLE app_users ADD COLUMN $definition")
    }

    val MIGRATION_1_2: Migration = object : Migration(1, 2) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.addColumn("schoolId TEXT NOT NULL DEFAULT ''")
            // Usernames become unique per school instead of globally
            db.execSQL("DROP INDEX IF EXISTS index_app_users_username")
            // Every existing row has just been given schoolId '', so this unique index builds only
            // if the existing usernames are already distinct.
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_app_users_schoolId_username ON app_users(schoolId, username)")
        }
    }

    val MIGRATION_2_3: Migration = object : Migration(2, 3) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.addColumn("schoolKeyId TEXT NOT NULL DEFAULT ''")
            db.addColumn("phoneNumber TEXT NOT NULL DEFAULT ''")
            db.addColumn("email TEXT NOT NULL DEFAULT ''")
            db.addColumn("address TEXT NOT NULL DEFAULT ''")
            // Rows that existed before this migration start with status ACTIVE, and the other new
            // columns start empty.
            db.addColumn("status TEXT NOT NULL DEFAULT 'ACTIVE'")
        }
    }

    val MIGRATION_3_4: Migration = object : Migration(3, 4) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.addColumn("photoBase64 TEXT NOT NULL DEFAULT ''")
        }
    }

    val MIGRATION_4_5: Migration = object : Migration(4, 5) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.addColumn("accessProfileRaw TEXT NOT NULL DEFAULT ''")
        }
    }
}
