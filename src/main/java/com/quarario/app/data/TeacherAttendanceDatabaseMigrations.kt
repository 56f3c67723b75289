/*
 * Upgrades the local Room database one version at a time, from version 1 to version 6, with one
 * Migration object per step. Each step runs raw SQL on the SupportSQLiteDatabase it is given. The
 * steps add sync and type columns to teacher_attendance, create prayer_attendance and later give
 * it sync columns, and create staff_reminder_log. Room chains the steps in version order, so a
 * version-3 database runs 3→4, then 4→5, then 5→6, and each later step needs the table an earlier
 * one created.
 */
package com.quarario.app.data

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object TeacherAttendanceDatabaseMigrations {
    val MIGRATION_1_2 = object : Migration(1, 2) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // SQLite cannot add a NOT NULL column without a default, so existing rows get isSynced
            // 0 and lastSyncAttemptMs 0.
            db.execSQL("ALTER TABLE teacher_attendance ADD COLUMN isSynced INTEGER NOT NULL DEFAULT 0")
            db.execSQL("ALTER TABLE teacher_attendance ADD COLUMN lastSyncAttemptMs INTEGER NOT NULL DEFAULT 0")
        }
    }

    val MIGRATION_2_3 = object : Migration(2, 3) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // Rows recorded before version 3 become CHECK_IN entries with an empty activityNote.
            db.execSQL("ALTER TABLE teacher_attendance ADD COLUMN attendanceType TEXT NOT NULL DEFAULT 'CHECK_IN'")
            db.execSQL("ALTER TABLE teacher_attendance ADD COLUMN activityNote TEXT NOT NULL DEFAULT ''")
        }
    }

    val MIGRATION_3_4 = object : Migration(3, 4) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL(
                """
CREATE TABLE IF NOT EXISTS prayer_attendance (
    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
    prayerAttendanceId TEXT NOT NULL,
    teacherName TEXT NOT NULL,
    teacherUsername TEXT NOT NULL,
    teacherRole TEXT NOT NULL,
    schoolId TEXT NOT NULL,
    prayer TEXT NOT NULL,
    status TEXT NOT NULL,
    attendanceDate TEXT NOT NULL,
    note TEXT NOT NULL DEFAULT '',
    timestamp INTEGER NOT NULL,
    updatedAtMs INTEGER NOT NULL
)
                """.trimIndent()
            )
            // Room checks index names of the form index_<table>_<columns> against the entity
            // schema when it opens the database. This unique index stops two rows from sharing a
            // prayerAttendanceId.
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_prayer_attendance_prayerAttendanceId ON prayer_attendance (prayerAttendanceId)")
            // A composite index helps filters on schoolId alone, on schoolId and teacherUsername,
            // or on all three columns, in that left-to-right order.
            db.execSQL("CREATE INDEX IF NOT EXISTS index_prayer_attendance_schoolId_teacherUsername_attendanceDate ON prayer_attendance (schoolId, teacherUsername, attendanceDate)")
            db.execSQL("CREATE INDEX IF NOT EXISTS index_prayer_attendance_timestamp ON prayer_attendance (timestamp)")
        }
    }

    val MIGRATION_4_5 = object : Migration(4, 5) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL("ALTER TABLE prayer_attendance ADD COLUMN isSynced INTEGER NOT NULL DEFAULT 0")
            db.execSQL("ALTER TABLE prayer_attendance ADD COLUMN lastSyncAttemptMs INTEGER NOT NULL DEFAULT 0")
            // Indexing isSynced before lastSyncAttemptMs helps queries that select unsynced rows
            // and order them by their last attempt.
            db.execSQL("CREATE INDEX IF NOT EXISTS index_prayer_attendance_isSynced_lastSyncAttemptMs ON prayer_attendance (isSynced, lastSyncAttemptMs)")
        }
    }

    val MIGRATION_5_6 = object : Migration(5, 6) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL(
                """
CREATE TABLE IF NOT EXISTS staff_reminder_log (
    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
    schoolId TEXT NOT NULL,
    dateKey TEXT NOT NULL,
    username TEXT NOT NULL,
    fullName TEXT NOT NULL,
    role TEXT NOT NULL,
    method TEXT NOT NULL,
    status TEXT NOT NULL,
    sentAtMs INTEGER NOT NULL,
    messagePreview TEXT NOT NULL
)
                """.trimIndent()
            )
            // No unique constraint here, so repeated reminders to the same user on the same
            // dateKey are kept as separate rows.
            db.execSQL("CREATE INDEX IF NOT EXISTS index_staff_reminder_log_schoolId_dateKey_username_sentAtMs ON staff_reminder_log (schoolId, dateKey, username, sentAtMs)")
            db.execSQL("CREATE INDEX IF NOT EXISTS index_staff_reminder_log_sentAtMs ON staff_reminder_log (sentAtMs)")
        }
    }
}
