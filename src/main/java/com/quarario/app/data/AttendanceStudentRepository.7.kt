package com.quarario.app.data

// Halaqoh attendance sync: pushes local sessions and items to the server,
// then pulls remote changes and stores them locally.
class AttendanceStudentRepository(
    private val halaqohDao: HalaqohDao,
    private val kbmSyncApi: AttendanceMultiDomainSyncApi? = null,
    private val schoolAccountStore: SchoolAccountStore? = null
) {
    suspend fun syncHalaqohAttendance(limit: Int = 120): SyncResult {
        val remote = kbmSyncApi ?: return SyncResult(false, "Halaqoh attendance API belum dikonfigurasi")
        val activeSchoolId = schoolAccountStore?.getSchoolAccount()?.schoolId.orEmpty().trim()
        if (activeSchoolId.isBlank()) return SyncResult(false, "schoolId aktif kosong")
        // Taken once before the push so sessions and items get the same synced timestamp.
        val now = System.currentTimeMillis()
        val pendingSessions = halaqohDao.pendingAttendanceSessions(limit)

        if (pendingSessions.isNotEmpty()) {
            val changes = buildList {
                pendingSessions.forEach { session ->
                    val items = halaqohDao.attendanceItemsBySession(session.id)
                    add(
                        AttendanceDomainChange(
                            entityId = session.id,
                            serverId = session.id,
                            operation = "UPSERT",
                            updatedAt = session.updatedAt,
                            record = mapOf(
                                "id" to session.id,
                                "dateKey" to session.dateKey,
                                "groupId" to session.groupId,
                                "groupName" to session.groupName,
                                "musyrifUsername" to session.musyrifUsername,
                                "notes" to session.notes,
                                "items" to items.map {
                                    mapOf(
                                        "studentId" to it.studentId,
                                        "status" to it.status,
                                        "note" to it.note
                                    )
                                }
                            )
                        )
                    )
                }
            }
            val pushRes = remote.pushHalaqohAttendance(AttendanceDomainPushRequest(activeSchoolId, changes))
            // Returning here skips marking, so the sessions stay pending and are sent again on the
            // next call.
            if (!pushRes.ok) return SyncResult(false, pushRes.message ?: "Push absensi halaqoh gagal")
            val sessionIds = pendingSessions.map { it.id }
            halaqohDao.markAttendanceSessionsSynced(sessionIds, now)
            halaqohDao.markAttendanceItemsSyncedBySession(sessionIds, now)
        }

        // since = 0 asks for records from the beginning every time, capped at limit, so earlier
        // records may be pulled and upserted again on each run.
        val pullRes = remote.pullHalaqohAttendance(since = 0L, limit = limit)
        // A pull error whose message contains "Unsupported action" is tolerated: the sync still
        // applies any returned changes and reports success.
        if (!pullRes.ok && !pullRes.message.orEmpty().contains("Unsupported action", ignoreCase = true)) {
            return SyncResult(false, pullRes.message ?: "Pull absensi halaqoh gagal")
        }

        pullRes.changes.forEach { ch ->
            val rec = ch.record
            // The record id wins; serverId is used only when the record id is missing or blank.
            val sessionId = (rec["id"] as? String).orEmpty().trim().ifBlank { ch.serverId.orEmpty() }
            val dateKey = (rec["dateKey"] as? String).orEmpty().trim()
            val groupId = (rec["groupId"] as? String).orEmpty().trim()
            // Remote records without an id, dateKey or groupId are skipped rather than failing the
            // sync.
            if (sessionId.isBlank() || dateKey.isBlank() || groupId.isBlank()) return@forEach
            val mergedSession = HalaqohAttendanceSessionEntity(
                id = sessionId,
                dateKey = dateKey,
                groupId = groupId,
                groupName = (rec["groupName"] as? String).orEmpty(),
                musyrifUsername = (rec["musyrifUsername"] as? String).orEmpty(),
                notes = (rec["notes"] as? String).orEmpty(),
                syncState = "SYNCED",
                updatedAt = (rec["updatedAt"] as? Number)?.toLong() ?: ch.updatedAt,
                createdAt = (rec["createdAt"] as? Number)?.toLong() ?: ((rec["updatedAt"] as? Number)?.toLong() ?: ch.updatedAt)
            )
            halaqohDao.upsertAttendanceSession(mergedSession)
            val items = (rec["items"] as? List<*>)?.mapNotNull { t ->
                val m = t as? Map<*, *> ?: return@mapNotNull null
                val studentId = (m["studentId"] as? String).orEmpty().trim()
                if (studentId.isBlank()) return@mapNotNull null
                // The item id is "sessionId|studentId", e.g. "s1|st7", so one item per student per
                // session. A blank status becomes "H". Items carry the session's timestamps, not
                // their own.
                HalaqohAttendanceItemEntity(
                    id = "${mergedSession.id}|$studentId",
                    sessionId = mergedSession.id,
                    studentId = studentId,
                    status = (m["status"] as? String).orEmpty().ifBlank { "H" },
                    note = (m["note"] as? String).orEmpty(),
                    syncState = "SYNCED",
                    updatedAt = (rec["updatedAt"] as? Number)?.toLong() ?: ch.updatedAt,
                    createdAt = (rec["createdAt"] as? Number)?.toLong() ?: ((rec["updatedAt"] as? Number)?.toLong() ?: ch.updatedAt)
                )
            }.orEmpty()
            // Only upserts, so local items missing from the pulled list are kept.
            if (items.isNotEmpty()) halaqohDao.upsertAttendanceItems(items)
        }
        return SyncResult(true)
    }
}
