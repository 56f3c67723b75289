package com.quarario.app.data

class AttendanceStudentRepository(
    private val attendanceDao: AttendanceStudentDao,
    private val kbmSyncApi: AttendanceMultiDomainSyncApi? = null,
    private val schoolAccountStore: SchoolAccountStore? = null,
) {
    suspend fun buildClassAttendanceReport(): List<ClassAttendanceReportItem> {
        val list = attendanceDao.listAll()
        return list
            .groupBy { it.kelas.trim().ifBlank { "-" } }
            .map { (kelas, rows) ->
                ClassAttendanceReportItem(
                    kelas = kelas,
                    total = rows.size,
                    hadir = rows.count { it.status.equals("H", ignoreCase = true) },
                    sakit = rows.count { it.status.equals("S", ignoreCase = true) },
                    izin = rows.count { it.status.equals("I", ignoreCase = true) },
                    alpha = rows.count { it.status.equals("A", ignoreCase = true) },
                )
            }
            .sortedBy { it.kelas }
    }

    // Pushes local student attendance rows to the server, then pulls remote changes into the local store.
    suspend fun syncStudentAttendancePendingAndPullLatest(limit: Int): SyncResult {
        val api = kbmSyncApi ?: return SyncResult(false, "Student attendance sync API belum dikonfigurasi")
        val schoolId = schoolAccountStore?.getSchoolAccount()?.schoolId.orEmpty().trim()
        if (schoolId.isBlank()) return SyncResult(false, "schoolId aktif kosong")

        val localRows = attendanceDao.listAll()
        if (localRows.isNotEmpty()) {
            // Every local row is a push candidate, oldest `updatedAt` first, capped at `limit`.
            // Pushing before pulling lets local edits reach the server before remote rows are
            // written locally.
            val pushChanges = localRows
                .sortedBy { it.updatedAt }
                .take(limit)
                .map { row ->
                    AttendanceDomainChange(
                        clientId = row.id,
                        id = row.id,
                        operation = "UPSERT",
                        updatedAt = row.updatedAt,
                        record = mapOf(
                            "attendanceId" to row.id,
                            "schoolId" to schoolId,
                            "studentId" to row.studentId,
                            "dateKey" to row.dateKey,
                            "kelas" to row.kelas,
                            "status" to row.status,
                            "note" to (row.note ?: ""),
                            "updatedAt" to row.updatedAt,
                            "createdAt" to row.createdAt,
                        ),
                    )
                }
            val push = api.pushStudentAttendance(AttendanceDomainPushRequest(schoolId = schoolId, changes = pushChanges))
            if (!push.ok) return SyncResult(false, push.message ?: "Push student attendance gagal")
        }

        // The pull always starts from 0, so each sync re-reads the server's rows up to `limit`
        // rather than continuing from the last pull.
        val pull = api.pullStudentAttendance(sinceUpdatedAt = 0L, limit = limit)
        // A failed pull still reports success when local rows were pushed, so the caller sees the
        // push took effect; the pull's message is passed along.
        if (!pull.ok) return SyncResult(localRows.isNotEmpty(), pull.message)

        val mapped = pull.changes.mapNotNull { change ->
            val record = change.record
            // A blank `attendanceId` falls back to `serverId`. A change with no usable id,
            // `studentId` or `dateKey` is dropped.
            val id = (record["attendanceId"] as? String)?.trim().orEmpty().ifBlank { change.serverId.orEmpty() }
            if (id.isBlank()) return@mapNotNull null

            val studentId = (record["studentId"] as? String)?.trim().orEmpty()
            val dateKey = (record["dateKey"] as? String)?.trim().orEmpty()
            if (studentId.isBlank() || dateKey.isBlank()) return@mapNotNull null

            // A blank status defaults to "H" and a blank note becomes null. Missing timestamps
            // fall back to the change's `updatedAt`.
            AttendanceStudentEntity(
                id = id,
                studentId = studentId,
                dateKey = dateKey,
                kelas = (record["kelas"] as? String).orEmpty(),
                status = ((record["status"] as? String).orEmpty().ifBlank { "H" }),
                note = (record["note"] as? String)?.trim()?.takeIf { it.isNotBlank() },
                createdAt = (record["createdAt"] as? Number)?.toLong() ?: change.updatedAt,
                updatedAt = (record["updatedAt"] as? Number)?.toLong() ?: change.updatedAt,
            )
        }

        if (mapped.isNotEmpty()) attendanceDao.upsertAll(mapped)
        return SyncResult(true)
    }

}
