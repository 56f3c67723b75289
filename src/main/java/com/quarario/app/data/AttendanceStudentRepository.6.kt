package com.quarario.app.data

class AttendanceStudentRepository(
    private val halaqohDao: HalaqohDao,
    private val kbmSyncApi: AttendanceMultiDomainSyncApi?,
    private val schoolAccountStore: SchoolAccountStore? = null
) {
    // Pushes local halaqoh groups, memberships and targets to the server, then pulls the
    // server's changes back into the local database.
    suspend fun syncHalaqohCore(limit: Int): SyncResult {
        // Without a sync API, nothing is read or written.
        val api = kbmSyncApi ?: return SyncResult(false, "Halaqoh sync API belum dikonfigurasi")
        val activeSchoolId = schoolAccountStore
            ?.getSchoolAccount()
            ?.schoolId
            .orEmpty()
            .trim()
        // A blank school id fails before any push, so no pending rows are marked synced.
        if (activeSchoolId.isBlank()) {
            return SyncResult(false, "schoolId aktif kosong")
        }
        // One timestamp is shared by every mark-synced call in this run.
        val now = System.currentTimeMillis()

        // Push Groups
        val localGroups = halaqohDao.pendingGroups(limit)
        if (localGroups.isNotEmpty()) {
            val changes = localGroups.map { g ->
                AttendanceDomainChange(
                    localId = g.id,
                    serverId = g.id,
                    operation = "UPSERT",
                    updatedAt = g.updatedAt,
                    record = mapOf(
                        "id" to g.id,
                        "schoolId" to g.schoolId,
                        "name" to g.name,
                        "musyrifUsername" to g.musyrifUsername,
                        "musyrifName" to g.musyrifName,
                        "level" to g.level,
                        "isActive" to g.isActive,
                        "updatedAt" to g.updatedAt,
                        "createdAt" to g.createdAt
                    )
                )
            }
            val response = api.pushHalaqohGroup(AttendanceDomainPushRequest(activeSchoolId, changes))
            if (!response.ok) return SyncResult(false, response.message ?: "Push halaqoh group gagal")
            // Rows are marked synced only after the server accepts the batch. If a later push or
            // pull fails, these rows are not sent again.
            halaqohDao.markGroupsSynced(localGroups.map { it.id }, now)
        }
        
        // Push Members
        val localMembers = halaqohDao.pendingMembers(limit)
        if (localMembers.isNotEmpty()) {
            val changes = localMembers.map { m ->
                AttendanceDomainChange(
                    localId = m.id,
                    serverId = m.id,
                    operation = "UPSERT",
                    updatedAt = m.updatedAt,
                    record = mapOf(
                        "id" to m.id,
                        "groupId" to m.groupId,
                        "studentId" to m.studentId,
                        "studentName" to m.studentName,
                        "isActive" to m.isActive,
                        "updatedAt" to m.updatedAt,
                        "createdAt" to m.createdAt
                    )
                )
            }
            val response = api.pushHalaqohMembership(AttendanceDomainPushRequest(activeSchoolId, changes))
            if (!response.ok) return SyncResult(false, response.message ?: "Push membership gagal")
            halaqohDao.markMembersSynced(localMembers.map { it.id }, now)
        }

        // Push Targets
        val localTargets = halaqohDao.pendingTargets(limit)
        if (localTargets.isNotEmpty()) {
            val changes = localTargets.map { t ->
                AttendanceDomainChange(
                    localId = t.id,
                    serverId = t.id,
                    operation = "UPSERT",
                    updatedAt = t.updatedAt,
                    record = mapOf(
                        "id" to t.id,
                        "groupId" to t.groupId,
                        "targetType" to t.targetType,
                        "targetValue" to t.targetValue,
                        "periodLabel" to t.periodLabel,
                        "notes" to t.notes,
                        "isActive" to t.isActive,
                        "updatedAt" to t.updatedAt,
                        "createdAt" to t.createdAt
                    )
                )
            }
            val response = api.pushHalaqohTarget(AttendanceDomainPushRequest(activeSchoolId, changes))
            if (!response.ok) return SyncResult(false, response.message ?: "Push target gagal")
            halaqohDao.markTargetsSynced(localTargets.map { it.id }, now)
        }

        // Pull Groups
        val groupPull = api.pullHalaqohGroup(0L, limit)
        // A pull error whose message contains "Unsupported action" (any case) counts as an empty
        // pull, so servers without this action don't block the sync. Any other failure aborts
        // here, while the rows pushed earlier stay marked synced.
        if (!groupPull.ok && !groupPull.message.orEmpty().contains("Unsupported action", ignoreCase = true)) {
            return SyncResult(false, groupPull.message ?: "Pull halaqoh group gagal")
        }
        groupPull.changes.forEach { change ->
            val record = change.record
            // The record's id wins, then the change's serverId. A row left with a blank id (or
            // blank name) is dropped.
            val id = (record["id"] as? String).orEmpty().trim().ifBlank { change.serverId ?: "" }
            val name = (record["name"] as? String).orEmpty().trim()
            if (id.isBlank() || name.isBlank()) return@forEach
            // A record without a schoolId is filed under the active school.
            val schoolId = (record["schoolId"] as? String).orEmpty().trim().ifBlank { activeSchoolId }
            val musyrifUsername = (record["musyrifUsername"] as? String).orEmpty().trim()
            val musyrifName = (record["musyrifName"] as? String).orEmpty().trim()
            val level = (record["level"] as? String).orEmpty().trim()
            // A missing or non-numeric isActive means active. Other values are clamped, e.g. 5
            // becomes 1 and -1 becomes 0.
            val isActive = ((record["isActive"] as? Number)?.toInt() ?: 1).coerceIn(0, 1)
            val updatedAt = (record["updatedAt"] as? Number)?.toLong() ?: change.updatedAt
            // Without a createdAt, the change's updatedAt is used, so the two may be equal.
            val createdAt = (record["createdAt"] as? Number)?.toLong() ?: change.updatedAt

            halaqohDao.upsertGroup(
                HalaqohGroupEntity(
                    id = id,
                    schoolId = schoolId,
                    name = name,
                    musyrifUsername = musyrifUsername,
                    musyrifName = musyrifName,
                    level = level,
                    isActive = isActive,
                    syncStatus = "SYNCED",
                    updatedAt = updatedAt,
                    createdAt = createdAt
                )
            )
        }

        // Pull Members
        val memberPull = api.pullHalaqohMembership(0L, limit)
        if (!memberPull.ok && !memberPull.message.orEmpty().contains("Unsupported action", ignoreCase = true)) {
            return SyncResult(false, memberPull.message ?: "Pull membership halaqoh gagal")
        }
        // Members are collected and written in one upsertMembers call, unlike groups and targets,
        // which are upserted one at a time.
        val upsertMembers = memberPull.changes.mapNotNull { change ->
            val record = change.record
            val id = (record["id"] as? String).orEmpty().trim().ifBlank { change.serverId ?: "" }
            val groupId = (record["groupId"] as? String).orEmpty().trim()
            val studentId = (record["studentId"] as? String).orEmpty().trim()
            // A membership needs an id, a groupId and a studentId. Rows missing any of them are
            // skipped.
            if (id.isBlank() || groupId.isBlank() || studentId.isBlank()) return@mapNotNull null
            val studentName = (record["studentName"] as? String).orEmpty().trim()
            val isActive = ((record["isActive"] as? Number)?.toInt() ?: 1).coerceIn(0, 1)
            val updatedAt = (record["updatedAt"] as? Number)?.toLong() ?: change.updatedAt
            val createdAt = (record["createdAt"] as? Number)?.toLong() ?: change.updatedAt

            HalaqohGroupStudentEntity(
                id = id,
                groupId = groupId,
                studentId = studentId,
                studentName = studentName,
                isActive = isActive,
                syncStatus = "SYNCED",
                updatedAt = updatedAt,
                createdAt = createdAt
            )
        }
        if (upsertMembers.isNotEmpty()) {
            halaqohDao.upsertMembers(upsertMembers)
        }

        // Pull Targets
        val targetPull = api.pullHalaqohTarget(0L, limit)
        if (!targetPull.ok && !targetPull.message.orEmpty().contains("Unsupported action", ignoreCase = true)) {
            return SyncResult(false, targetPull.message ?: "Pull target halaqoh gagal")
        }
        targetPull.changes.forEach { change ->
            val record = change.record
            val id = (record["id"] as? String).orEmpty().trim().ifBlank { change.serverId ?: "" }
            val groupId = (record["groupId"] as? String).orEmpty().trim()
            if (id.isBlank() || groupId.isBlank()) return@forEach
            val targetType = (record["targetType"] as? String).orEmpty().trim()
            val targetValue = (record["targetValue"] as? String).orEmpty().trim()
            val periodLabel = (record["periodLabel"] as? String).orEmpty().trim()
            // Notes keep their whitespace, unlike the other text fields.
            val notes = (record["notes"] as? String).orEmpty()
            val isActive = ((record["isActive"] as? Number)?.toInt() ?: 1).coerceIn(0, 1)
            val updatedAt = (record["updatedAt"] as? Number)?.toLong() ?: change.updatedAt
            val createdAt = (record["createdAt"] as? Number)?.toLong() ?: change.updatedAt

            halaqohDao.upsertTarget(
                HalaqohTargetEntity(
                    id = id,
                    groupId = groupId,
                    targetType = targetType,
                    targetValue = targetValue,
                    periodLabel = periodLabel,
                    notes = notes,
                    isActive = isActive,
                    syncStatus = "SYNCED",
                    updatedAt = updatedAt,
                    createdAt = createdAt
                )
            )
        }

        return SyncResult(true)
    }

}
