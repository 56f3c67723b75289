package com.quarario.app.data

import android.content.Context
import androidx.room.Room

/**
 * The local database of students, class attendance, KBM, halaqoh and tahfidz. It is two Room
 * databases, each with its own file and migration chain: the attendance tables and the students
 * table. getInstance builds both once per application.
 */
class AppDatabase(
    private val attendance: AttendanceStudentDatabase,
    private val students: StudentLocalDatabase
) {
    fun attendanceStudentDao(): AttendanceStudentDao = attendance.attendanceStudentDao()
    fun kbmDao(): KbmDao = attendance.kbmDao()
    fun attendanceMasterOptionDao(): AttendanceMasterOptionDao = attendance.attendanceMasterOptionDao()
    fun halaqohDao(): HalaqohDao = attendance.halaqohDao()
    fun tahfidzSetoranDao(): TahfidzSetoranDao = attendance.tahfidzSetoranDao()
    fun studentDao(): StudentDao = students.studentDao()

    companion object {
        @Volatile
        private var instance: AppDatabase? = null
        private var instanceContext: Context? = null

        /** One instance per application; another application (as in tests) opens its own files. */
        fun getInstance(context: Context): AppDatabase = synchronized(this) {
            instance?.takeIf { instanceContext === context.applicationContext } ?: AppDatabase(
                Room.databaseBuilder(context.applicationContext, AttendanceStudentDatabase::class.java, "attendance_student.db")
                    .addMigrations(
                        AttendanceStudentDatabaseMigrations.MIGRATION_1_2,
                        AttendanceStudentDatabaseMigrations.MIGRATION_2_3,
                        AttendanceStudentDatabaseMigrations.MIGRATION_3_4,
                        AttendanceStudentDatabaseMigrations.MIGRATION_4_5
                    )
                    .build(),
                Room.databaseBuilder(context.applicationContext, StudentLocalDatabase::class.java, "students.db")
                    .addMigrations(MIGRATION_STUDENT_V1_TO_V2)
                    .build()
            ).also { instance = it; instanceContext = context.applicationContext }
        }
    }
}
