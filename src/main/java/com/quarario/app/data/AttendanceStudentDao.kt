/*
 * Declares Room queries for attendance_students. The Flow-returning reads re-emit whenever the
 * table changes, while the suspend methods write, list or delete rows once.
 */
package com.quarario.app.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface AttendanceStudentDao {
    @Query("SELECT * FROM attendance_students WHERE kelas = :kelas AND dateKey = :dateKey ORDER BY studentId ASC")
    fun getAttendanceByClassAndDate(kelas: String, dateKey: String): Flow<List<AttendanceStudentEntity>>

    @Query("SELECT * FROM attendance_students WHERE dateKey = :dateKey ORDER BY kelas ASC, studentId ASC")
    fun getAttendanceByDate(dateKey: String): Flow<List<AttendanceStudentEntity>>

    @Query("SELECT * FROM attendance_students WHERE studentId = :studentId ORDER BY dateKey DESC")
    fun getAttendanceByStudent(studentId: String): Flow<List<AttendanceStudentEntity>>

    /**
     * REPLACE deletes any row that clashes on id or on the unique (dateKey, studentId) index, so a
     * second record for the same student and day overwrites the first.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdate(attendance: AttendanceStudentEntity)

    @Query("SELECT * FROM attendance_students ORDER BY dateKey DESC, updatedAt DESC")
    suspend fun listAll(): List<AttendanceStudentEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(items: List<AttendanceStudentEntity>)

    @Delete
    suspend fun delete(attendance: AttendanceStudentEntity)

    /**
     * Status is matched as an exact string, so differently cased values are counted separately.
     */
    @Query("SELECT COUNT(*) FROM attendance_students WHERE kelas = :kelas AND dateKey = :dateKey AND status = :status")
    fun countByStatus(kelas: String, dateKey: String, status: String): Flow<Int>
}
