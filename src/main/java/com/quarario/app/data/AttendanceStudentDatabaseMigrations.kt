/*
 * Upgrades the on-device database one step at a time from schema version 1 to 5 using hand-written
 * SQL. Each Migration object covers one version step and only adds tables, indexes or a column, so
 * existing rows stay untouched. When registered, Room runs the steps in ascending order, so a
 * version 2 install passes through 2 to 3, 3 to 4 and 4 to 5. After migrating, Room compares the
 * tables with the entity definitions, so column types, NOT NULL flags and index names here must
 * match what the entities declare, or opening the database fails.
 */
package com.quarario.app.data

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object AttendanceStudentDatabaseMigrations {
    /**
     * Adds the KBM session table and its per-student attendance item table.
     */
    val MIGRATION_1_2: Migration = object : Migration(1, 2) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // IF NOT EXISTS lets the statement run without error when the table is already
            // present, but it does not change an existing table that has different columns.
            db.execSQL(
                """
                CREATE TABLE IF NOT EXISTS kbm_sessions (
                    id TEXT NOT NULL PRIMARY KEY,
                    dateKey TEXT NOT NULL,
                    kelas TEXT NOT NULL,
                    subject TEXT NOT NULL,
                    period INTEGER NOT NULL,
                    materi TEXT NOT NULL,
                    metode TEXT NOT NULL,
                    catatanKelas TEXT NOT NULL,
                    tindakLanjut TEXT NOT NULL,
                    syncStatus TEXT NOT NULL,
                    updatedAt INTEGER NOT NULL,
                    createdAt INTEGER NOT NULL
                )
                """.trimIndent()
            )
            // The unique index allows only one session per date, class, subject and period, so
            // inserting a duplicate combination hits a constraint conflict.
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_kbm_sessions_dateKey_kelas_subject_period ON kbm_sessions(dateKey, kelas, subject, period)")
            db.execSQL("CREATE INDEX IF NOT EXISTS index_kbm_sessions_updatedAt ON kbm_sessions(updatedAt)")

            db.execSQL(
                """
                CREATE TABLE IF NOT EXISTS kbm_attendance_items (
                    id TEXT NOT NULL PRIMARY KEY,
                    sessionId TEXT NOT NULL,
                    studentId TEXT NOT NULL,
                    status TEXT NOT NULL,
                    note TEXT NOT NULL,
                    syncStatus TEXT NOT NULL,
                    updatedAt INTEGER NOT NULL,
                    createdAt INTEGER NOT NULL
                )
                """.trimIndent()
            )
            // Index names follow Room's index_<table>_<columns> pattern, which the post-migration
            // schema check compares by name.
            db.execSQL("CREATE INDEX IF NOT EXISTS index_kbm_attendance_items_sessionId ON kbm_attendance_items(sessionId)")
            db.execSQL("CREATE INDEX IF NOT EXISTS index_kbm_attendance_items_studentId ON kbm_attendance_items(studentId)")
            db.execSQL("CREATE INDEX IF NOT EXISTS index_kbm_attendance_items_syncStatus ON kbm_attendance_items(syncStatus)")
            db.execSQL("CREATE INDEX IF NOT EXISTS index_kbm_attendance_items_updatedAt ON kbm_attendance_items(updatedAt)")
            // Allows one attendance item per student within a session. sessionId is a plain column
            // with no foreign key, so deleting a session leaves its items in place.
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_kbm_attendance_items_sessionId_studentId ON kbm_attendance_items(sessionId, studentId)")
        }
    }

    /**
     * Adds a classroom column to KBM sessions and a table of option values keyed by school and
     * option type.
     */
    val MIGRATION_2_3: Migration = object : Migration(2, 3) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // SQLite accepts ADD COLUMN with NOT NULL only when a default is given, so existing
            // sessions get an empty string.
            db.execSQL("ALTER TABLE kbm_sessions ADD COLUMN classroom TEXT NOT NULL DEFAULT ''")
            db.execSQL(
                """
                CREATE TABLE IF NOT EXISTS attendance_master_options (
                    id TEXT NOT NULL PRIMARY KEY,
                    schoolId TEXT NOT NULL,
                    optionType TEXT NOT NULL,
                    optionValue TEXT NOT NULL,
                    source TEXT NOT NULL,
                    syncStatus TEXT NOT NULL,
                    updatedAt INTEGER NOT NULL,
                    createdAt INTEGER NOT NULL
                )
                """.trimIndent()
            )
            // Each value may appear once per school and option type; for example, the same
            // optionValue is allowed under two different optionType entries.
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_attendance_master_options_schoolId_optionType_optionValue ON attendance_master_options(schoolId, optionType, optionValue)")
            db.execSQL("CREATE INDEX IF NOT EXISTS index_attendance_master_options_syncStatus ON attendance_master_options(syncStatus)")
            db.execSQL("CREATE INDEX IF NOT EXISTS index_attendance_master_options_updatedAt ON attendance_master_options(updatedAt)")
        }
    }

    /**
     * Adds halaqoh groups, their student membership rows and per-group targets.
     */
    val MIGRATION_3_4: Migration = object : Migration(3, 4) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // isActive is stored as INTEGER because SQLite has no boolean column type.
            db.execSQL(
                """
                CREATE TABLE IF NOT EXISTS halaqoh_groups (
                    id TEXT NOT NULL PRIMARY KEY,
                    schoolId TEXT NOT NULL,
                    name TEXT NOT NULL,
                    musyrifUsername TEXT NOT NULL,
                    musyrifName TEXT NOT NULL,
                    level TEXT NOT NULL,
                    isActive INTEGER NOT NULL,
                    syncStatus TEXT NOT NULL,
                    updatedAt INTEGER NOT NULL,
                    createdAt INTEGER NOT NULL
                )
                """.trimIndent()
            )
            // Group names are unique within a school, but two schools may reuse the same name.
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_halaqoh_groups_schoolId_name ON halaqoh_groups(schoolId, name)")
            db.execSQL("CREATE INDEX IF NOT EXISTS index_halaqoh_groups_updatedAt ON halaqoh_groups(updatedAt)")

            db.execSQL(
                """
                CREATE TABLE IF NOT EXISTS halaqoh_group_students (
                    id TEXT NOT NULL PRIMARY KEY,
                    groupId TEXT NOT NULL,
                    studentId TEXT NOT NULL,
                    studentName TEXT NOT NULL,
                    isActive INTEGER NOT NULL,
                    syncStatus TEXT NOT NULL,
                    updatedAt INTEGER NOT NULL,
                    createdAt INTEGER NOT NULL
                )
                """.trimIndent()
            )
            // A student appears at most once per group, though the same studentId may still belong
            // to several groups.
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_halaqoh_group_students_groupId_studentId ON halaqoh_group_students(groupId, studentId)")
            db.execSQL("CREATE INDEX IF NOT EXISTS index_halaqoh_group_students_updatedAt ON halaqoh_group_students(updatedAt)")

            db.execSQL(
                """
                CREATE TABLE IF NOT EXISTS halaqoh_targets (
                    id TEXT NOT NULL PRIMARY KEY,
                    groupId TEXT NOT NULL,
                    targetType TEXT NOT NULL,
                    targetValue TEXT NOT NULL,
                    periodLabel TEXT NOT NULL,
                    notes TEXT NOT NULL,
                    isActive INTEGER NOT NULL,
                    syncStatus TEXT NOT NULL,
                    updatedAt INTEGER NOT NULL,
                    createdAt INTEGER NOT NULL
                )
                """.trimIndent()
            )
            // This index is not unique, so a group can hold several active targets at once.
            db.execSQL("CREATE INDEX IF NOT EXISTS index_halaqoh_targets_groupId_isActive ON halaqoh_targets(groupId, isActive)")
            db.execSQL("CREATE INDEX IF NOT EXISTS index_halaqoh_targets_updatedAt ON halaqoh_targets(updatedAt)")
        }
    }

    /**
     * Adds halaqoh attendance sessions with their items, plus the tahfidz_setoran table.
     */
    val MIGRATION_4_5: Migration = object : Migration(4, 5) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL(
                """
                CREATE TABLE IF NOT EXISTS halaqoh_attendance_sessions (
                    id TEXT NOT NULL PRIMARY KEY,
                    dateKey TEXT NOT NULL,
                    groupId TEXT NOT NULL,
                    groupName TEXT NOT NULL,
                    musyrifUsername TEXT NOT NULL,
                    notes TEXT NOT NULL,
                    syncStatus TEXT NOT NULL,
                    updatedAt INTEGER NOT NULL,
                    createdAt INTEGER NOT NULL
                )
                """.trimIndent()
            )
            // Allows at most one attendance session per group per dateKey.
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_halaqoh_attendance_sessions_dateKey_groupId ON halaqoh_attendance_sessions(dateKey, groupId)")
            db.execSQL("CREATE INDEX IF NOT EXISTS index_halaqoh_attendance_sessions_updatedAt ON halaqoh_attendance_sessions(updatedAt)")

            db.execSQL(
                """
                CREATE TABLE IF NOT EXISTS halaqoh_attendance_items (
                    id TEXT NOT NULL PRIMARY KEY,
                    sessionId TEXT NOT NULL,
                    studentId TEXT NOT NULL,
                    status TEXT NOT NULL,
                    note TEXT NOT NULL,
                    syncStatus TEXT NOT NULL,
                    updatedAt INTEGER NOT NULL,
                    createdAt INTEGER NOT NULL
                )
                """.trimIndent()
            )
            // As with KBM items, there is one row per student per session, linked only by the
            // sessionId value.
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_halaqoh_attendance_items_sessionId_studentId ON halaqoh_attendance_items(sessionId, studentId)")
            db.execSQL("CREATE INDEX IF NOT EXISTS index_halaqoh_attendance_items_updatedAt ON halaqoh_attendance_items(updatedAt)")

            // All four range columns are NOT NULL, so every row must carry values for both the
            // ayat range and the page range.
            db.execSQL(
                """
                CREATE TABLE IF NOT EXISTS tahfidz_setoran (
                    id TEXT NOT NULL PRIMARY KEY,
                    dateKey TEXT NOT NULL,
                    studentId TEXT NOT NULL,
                    studentName TEXT NOT NULL,
                    groupId TEXT NOT NULL,
                    musyrifUsername TEXT NOT NULL,
                    category TEXT NOT NULL,
                    surah TEXT NOT NULL,
                    ayatFrom INTEGER NOT NULL,
                    ayatTo INTEGER NOT NULL,
                    pageFrom INTEGER NOT NULL,
                    pageTo INTEGER NOT NULL,
                    grade TEXT NOT NULL,
                    score INTEGER NOT NULL,
                    note TEXT NOT NULL,
                    followUp TEXT NOT NULL,
                    syncStatus TEXT NOT NULL,
                    updatedAt INTEGER NOT NULL,
                    createdAt INTEGER NOT NULL
                )
                """.trimIndent()
            )
            // The index is not unique, so a student can have several setoran rows for the same
            // date and category. Its column order also lets lookups by dateKey alone, or by
            // dateKey plus studentId, use it.
            db.execSQL("CREATE INDEX IF NOT EXISTS index_tahfidz_setoran_dateKey_studentId_category ON tahfidz_setoran(dateKey, studentId, category)")
            // Like every table created in these migrations, this one gets an updatedAt index.
            db.execSQL("CREATE INDEX IF NOT EXISTS index_tahfidz_setoran_updatedAt ON tahfidz_setoran(updatedAt)")
        }
    }
}
