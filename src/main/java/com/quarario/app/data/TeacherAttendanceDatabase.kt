/*
 * Room database with tables for teacher attendance, prayer attendance and staff reminder logs,
 * exposing one DAO for each.
 */
package com.quarario.app.data

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * With exportSchema set to false, Room writes no schema JSON for version 6.
 */
@Database(
    entities = [TeacherAttendanceEntity::class, PrayerAttendanceEntity::class, StaffReminderLogEntity::class],
    version = 6,
    exportSchema = false,
)
abstract class TeacherAttendanceDatabase : RoomDatabase() {
    abstract fun teacherAttendanceDao(): TeacherAttendanceDao
    abstract fun prayerAttendanceDao(): PrayerAttendanceDao
    abstract fun staffReminderLogDao(): StaffReminderLogDao
}
