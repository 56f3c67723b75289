package com.quarario.app.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class AttendanceStudentRepository(
    private val attendanceMasterOptionDao: AttendanceMasterOptionDao,
    private val tahfidzSetoranDao: TahfidzSetoranDao,
    private val kbmSyncApi: AttendanceMultiDomainSyncApi? = null,
    private val schoolAccountStore: SchoolAccountStore? = null,
) {
    /**
     * The limit caps both the pushed batch and the pulled batch.
     */
    suspend fun syncTahfidzSetoran(limit: Int = 200): SyncResult {
        val api = kbmSyncApi ?: return SyncResult(success = false, message = "Tahfidz setoran API belum dikonfigurasi")
        val schoolId = schoolAccountStore?.getSchoolAccount()?.schoolId?.trim().orEmpty()
        if (schoolId.isBlank()) return SyncResult(success = false, message = "schoolId aktif kosong")

        val now = System.currentTimeMillis()
        val pending = tahfidzSetoranDao.pendingSync(limit = limit)
        // With nothing pending, the push is skipped but the pull still runs.
        if (pending.isNotEmpty()) {
            val push = api.pushTahfidzSetoran(
                AttendanceDomainPushRequest(
                    schoolId = schoolId,
                    items = pending.map { e ->
                        AttendanceDomainChange(
                            clientItemId = e.id,
                            serverId = e.id,
                            updatedAt = e.updatedAt,
                            operation = "UPSERT",
                            record = mapOf(
                                "id" to e.id,
                                "dateKey" to e.dateKey,
                                "studentId" to e.studentId,
                                "studentName" to e.studentName,
                                "groupId" to e.groupId,
                                "musyrifUsername" to e.musyrifUsername,
                                "category" to e.category,
                                "surah" to e.surah,
                                "ayatFrom" to e.ayatFrom,
                                "ayatTo" to e.ayatTo,
                                "pageFrom" to e.pageFrom,
                                "pageTo" to e.pageTo,
                                "grade" to e.grade,
                                "score" to e.score,
                                "note" to e.note,
                                "followUp" to e.followUp,
                                "updatedAt" to e.updatedAt,
                                "createdAt" to e.createdAt,
                            ),
                        )
                    },
                ),
            )
            if (!push.ok) return SyncResult(success = false, message = push.message ?: "Push setoran gagal")
            // Rows are marked synced only after the server accepts the push. The timestamp is the
            // one taken before the push began.
            tahfidzSetoranDao.markSynced(ids = pending.map { it.id }, syncUpdatedAt = now)
        }

        // The pull runs after the push so local pending rows reach the server before server rows
        // overwrite them here. Because since is always 0, every call re-reads from the start,
        // capped at limit.
        val pull = api.pullTahfidzSetoran(since = 0, limit = limit)
        if (!pull.ok) return SyncResult(success = false, message = pull.message ?: "Pull setoran gagal")

        pull.changes.forEach { c ->
            val id = (c.record["id"] as? String).orEmpty().trim().ifBlank { c.serverId.orEmpty() }
            val sid = (c.record["studentId"] as? String).orEmpty().trim()
            val dk = (c.record["dateKey"] as? String).orEmpty().trim()
            val category = (c.record["category"] as? String).orEmpty().trim()
            // A change missing its id, studentId, dateKey or category is skipped silently.
            if (id.isBlank() || sid.isBlank() || dk.isBlank() || category.isBlank()) return@forEach
            // An upsert replaces any local row with the same id and stores it as SYNCED. Missing
            // numeric fields become 0, and fractional numbers are truncated by toInt.
            tahfidzSetoranDao.upsert(
                TahfidzSetoranEntity(
                    id = id,
                    dateKey = dk,
                    studentId = sid,
                    studentName = (c.record["studentName"] as? String).orEmpty(),
                    groupId = (c.record["groupId"] as? String).orEmpty(),
                    musyrifUsername = (c.record["musyrifUsername"] as? String).orEmpty(),
                    category = category,
                    surah = (c.record["surah"] as? String).orEmpty(),
                    ayatFrom = ((c.record["ayatFrom"] as? Number)?.toInt()) ?: 0,
                    ayatTo = ((c.record["ayatTo"] as? Number)?.toInt()) ?: 0,
                    pageFrom = ((c.record["pageFrom"] as? Number)?.toInt()) ?: 0,
                    pageTo = ((c.record["pageTo"] as? Number)?.toInt()) ?: 0,
                    grade = (c.record["grade"] as? String).orEmpty(),
                    score = ((c.record["score"] as? Number)?.toInt()) ?: 0,
                    note = (c.record["note"] as? String).orEmpty(),
                    followUp = (c.record["followUp"] as? String).orEmpty(),
                    syncStatus = "SYNCED",
                    updatedAt = (c.record["updatedAt"] as? Number)?.toLong() ?: c.updatedAt,
                    createdAt = (c.record["createdAt"] as? Number)?.toLong() ?: ((c.record["updatedAt"] as? Number)?.toLong() ?: c.updatedAt),
                ),
            )
        }

        return SyncResult(success = true)
    }

    private fun observeMasterOptionsByType(type: String): Flow<List<String>> {
        return attendanceMasterOptionDao.observeByTypeAll(type).map { rows ->
            rows
                .mapNotNull { row ->
                    val v = row.optionValue.trim()
                    if (v.isBlank()) null else v
                }
                .distinctBy { it.lowercase() }
                .sortedBy { it.lowercase() }
        }
    }

    private suspend fun addManualMasterOption(type: String, value: String): Boolean {
        val sid = schoolAccountStore?.getSchoolAccount()?.schoolId?.trim().orEmpty()
        val v = value.trim()
        if (sid.isBlank() || v.isBlank()) return false
        val now = System.currentTimeMillis()
        attendanceMasterOptionDao.upsert(
            AttendanceMasterOptionEntity(
                id = "${sid.lowercase()}|${type.uppercase()}|${v.lowercase()}",
                schoolId = sid,
                optionType = type.uppercase(),
                optionValue = v,
                source = "MANUAL",
                syncStatus = "PENDING",
                syncUpdatedAt = now,
                updatedAt = now,
            )
        )
        // The sync result is ignored, so true means only that the local row was written.
        syncAttendanceMasterOptions(limit = 200)
        return true
    }

    private companion object
}
