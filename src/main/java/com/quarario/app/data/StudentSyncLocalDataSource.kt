/*
 * Declares the local store operations sync needs: reading unsynced students, recording sync
 * results, merging server rows and saving conflicts.
 */
package com.quarario.app.data

interface StudentSyncLocalDataSource {
    suspend fun getPendingNotSynced(): List<StudentEntity>
    suspend fun markSynced(localId: Long, serverId: String, syncedAt: Long)
    suspend fun upsert(entity: StudentEntity)
    suspend fun findByServerId(serverId: String): StudentEntity?
    suspend fun saveConflicts(conflicts: List<ConflictDto>)
}
