/*
 * Declares the Room database that holds all ten entity tables at schema version 5, and hands out
 * one DAO per feature area, each working on its own subset of those tables.
 */
package com.quarario.app.data

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * Raising version needs a matching Migration, because Room checks the stored schema against these
 * entities when the database opens.
 */
@Database(
    entities = [
        AttendanceStudentEntity::class,
        KbmSessionEntity::class,
        KbmAttendanceEntity::class,
        AttendanceMasterOptionEntity::class,
        HalaqohGroupEntity::class,
        HalaqohGroupStudentEntity::class,
        HalaqohTargetEntity::class,
        HalaqohAttendanceSessionEntity::class,
        HalaqohAttendanceItemEntity::class,
        TahfidzSetoranEntity::class
    ],
    version = 5,
    exportSchema = true
)
abstract class AttendanceStudentDatabase : RoomDatabase() {
    abstract fun attendanceStudentDao(): AttendanceStudentDao
    abstract fun kbmDao(): KbmDao
    abstract fun attendanceMasterOptionDao(): AttendanceMasterOptionDao
    abstract fun halaqohDao(): HalaqohDao
    abstract fun tahfidzSetoranDao(): TahfidzSetoranDao
}
