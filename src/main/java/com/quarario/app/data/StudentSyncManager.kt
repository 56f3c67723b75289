/*
 * Synchronizes local student records with a server in two phases on the IO dispatcher: it pushes
 * locally pending rows, then pulls server changes since a stored cursor. Push results mark rows
 * synced through server-returned id mappings and store any reported conflicts. Pulled rows are
 * merged by comparing updatedAt, and a locally newer row is recorded as a conflict instead of
 * being overwritten. The returned result carries the synced, pulled and conflict counts plus
 * elapsed milliseconds.
 */
package com.quarario.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Push only NOT_SYNCED, then delta pull by lastSyncAt/nextSince, local conflict store.
 */
class StudentSyncManager(
    private val api: StudentSyncApi,
    private val local: StudentSyncLocalDataSource,
    private val syncState: StudentSyncStateStore
) {
    suspend fun syncStudents(limit: Int = 500): StudentSyncResult = syncNow(limit)

    suspend fun syncNow(limit: Int = 500): StudentSyncResult = withContext(Dispatchers.IO) {
        val startedAt = System.currentTimeMillis()
        var synced = 0
        var pulled = 0
        var conflicts = 0

        val pending = local.getPendingNotSynced()
        if (pending.isNotEmpty()) {
            // runCatching turns any thrown exception into null, so a failed push leaves the rows
            // pending and the pull phase still runs.
            val push = runCatching {
                api.pushChanges(
                    StudentSyncPushRequest(
                        deviceId = syncState.getDeviceId(),
                        changes = pending.map { it.toChangeDto(operationFromSyncStatus(it.syncStatus)) }
                    )
                )
            }.getOrNull()

            if (push != null && push.ok) {
                val now = System.currentTimeMillis()
                // Keys are converted to strings because mappings carry localId as a string; a
                // mapping whose localId matches no pending row is ignored.
                val byLocalId = pending.associateBy { it.localId.toString() }
                push.mappings.forEach { mapping ->
                    val entity = byLocalId[mapping.localId] ?: return@forEach
                    local.markSynced(localId = entity.localId, serverId = mapping.serverId, syncedAt = now)
                    synced++
                }
                if (push.conflicts.isNotEmpty()) {
                    conflicts += push.conflicts.size
                    local.saveConflicts(push.conflicts)
                }
            }
        }

        var since = syncState.getLastSyncAt()
        val pull = runCatching { api.pullChanges(since = since, limit = limit) }.getOrNull()
        if (pull != null && pull.ok) {
            pull.changes.forEach { change ->
                val serverId = change.serverId ?: change.student?.serverId
                if (serverId.isNullOrBlank() || change.student == null) return@forEach
                val existing = local.findByServerId(serverId)
                val incoming = change.student.toEntity(existingLocalId = existing?.localId?.toString())
                val serverTime = pull.serverTime ?: System.currentTimeMillis()
                val incomingDeleted = change.deletedAt != null || change.student.isDeleted == true
                val deletedAt = change.deletedAt ?: change.student.deletedAt
                val entity = incoming.copy(serverId = serverId, deletedAt = deletedAt, syncStatus = "SYNCED", lastSyncedAt = serverTime, isDeleted = incomingDeleted)
                // Re-read the local row right before deciding how to merge
                val current = local.findByServerId(serverId)
                // An equal updatedAt goes to the server and overwrites the row while keeping its
                // localId: incoming 200 against local 150 overwrites, but incoming 100 against
                // local 150 records a conflict.
                if (current == null) {
                    local.upsert(entity)
                    pulled++
                } else if (entity.updatedAt >= current.updatedAt) {
                    local.upsert(entity.copy(localId = current.localId))
                    pulled++
                } else {
                    conflicts++
                    local.saveConflicts(listOf(ConflictDto(current.localId.toString(), serverId, "LOCAL_NEWER_THAN_SERVER", entity.updatedAt, current.updatedAt)))
                }
            }
            // The cursor prefers nextSince, then serverTime, and otherwise keeps its old value; it
            // is saved only after a successful pull.
            since = pull.nextSince ?: pull.serverTime ?: since
            syncState.saveLastSyncAt(since)
        }

        StudentSyncResult(synced, pulled, conflicts, System.currentTimeMillis() - startedAt)
    }

    /**
     * Any status other than the pending create and delete values, including unrecognized ones,
     * maps to UPDATE.
     */
    private fun operationFromSyncStatus(syncStatus: String): String = when (syncStatus) {
        "PENDING_CREATE" -> "CREATE"
        "PENDING_DELETE" -> "DELETE"
        else -> "UPDATE"
    }
}
