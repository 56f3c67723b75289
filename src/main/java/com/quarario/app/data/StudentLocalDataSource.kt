/*
 * Declares local student storage: a Flow of active students, lookups by NISN or NIK, and an
 * upsert.
 */
package com.quarario.app.data

import kotlinx.coroutines.flow.Flow

interface StudentLocalDataSource {
    fun observeAllActiveStudents(): Flow<List<StudentEntity>>
    suspend fun findByNisn(nisn: String): StudentEntity?
    suspend fun findByNik(nik: String): StudentEntity?
    suspend fun upsert(student: StudentEntity)
}
