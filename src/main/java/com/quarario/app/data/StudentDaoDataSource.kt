/*
 * Adapts StudentDao to both StudentLocalDataSource and StudentSyncLocalDataSource, so the
 * repository and the sync manager share one table; every method but saveConflicts is a single DAO
 * call.
 */
package com.quarario.app.data

import com.quarario.app.util.AppLogger
import kotlinx.coroutines.flow.Flow

/**
 * The students table as StudentRepository and StudentSyncManager read and write it. There is no
 * conflict table, so conflicts go to the app log.
 */
class StudentDaoDataSource(
    private val studentDao: StudentDao
) : StudentLocalDataSource, StudentSyncLocalDataSource {
    override fun observeAllActiveStudents(): Flow<List<StudentEntity>> = studentDao.observeAllActive()

    override suspend fun findByNisn(nisn: String): StudentEntity? = studentDao.getByNisn(nisn)

    override suspend fun findByNik(nik: String): StudentEntity? = studentDao.getByNik(nik)

    override suspend fun upsert(student: StudentEntity) {
        studentDao.upsert(student)
    }

    override suspend fun getPendingNotSynced(): List<StudentEntity> = studentDao.getPendingSync()

    /**
     * localId picks the row; serverId and syncedAt are the values the DAO's markSynced receives
     * for it.
     */
    override suspend fun markSynced(localId: Long, serverId: String, syncedAt: Long) {
        studentDao.markSynced(localId, serverId, syncedAt)
    }

    override suspend fun findByServerId(serverId: String): StudentEntity? = studentDao.getByServerId(serverId)

    override suspend fun saveConflicts(conflicts: List<ConflictDto>) {
        // Stores nothing: each conflict becomes one warning line tagged StudentSync, and an empty
        // list logs nothing.
        conflicts.forEach { conflict ->
            AppLogger.w(
                "StudentSync",
                "Konflik siswa ${conflict.localId}/${conflict.serverId}: ${conflict.reason} " +
                    "(server ${conflict.serverUpdatedAt}, lokal ${conflict.clientUpdatedAt})"
            )
        }
    }
}
