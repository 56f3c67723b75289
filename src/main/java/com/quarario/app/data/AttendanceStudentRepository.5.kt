package com.quarario.app.data

class AttendanceStudentRepository(
    private val attendanceMasterOptionDao: AttendanceMasterOptionDao,
    private val kbmSyncApi: AttendanceMultiDomainSyncApi? = null,
    private val schoolAccountStore: SchoolAccountStore? = null,
) {
    suspend fun syncAttendanceMasterOptions(limit: Int = 200): SyncResult {
        val api = kbmSyncApi ?: return SyncResult(false, "Master sync API belum dikonfigurasi")
        // A missing account or a blank or whitespace school ID stops the sync before any push or
        // pull.
        val schoolId = schoolAccountStore?.getSchoolAccount()?.schoolId?.trim().orEmpty()
        if (schoolId.isBlank()) return SyncResult(false, "schoolId aktif kosong")

        val pending = attendanceMasterOptionDao.pendingSync(schoolId = schoolId, limit = limit)
        if (pending.isNotEmpty()) {
            val pushChanges = pending.map { row ->
                AttendanceDomainChange(
                    localId = row.id,
                    serverId = row.id,
                    operation = "UPSERT",
                    updatedAt = row.updatedAt,
                    record = mapOf(
                        "id" to row.id,
                        "schoolId" to row.schoolId,
                        "optionType" to row.optionType,
                        "optionValue" to row.optionValue,
                        "source" to row.source,
                        "updatedAt" to row.updatedAt,
                        "createdAt" to row.createdAt
                    )
                )
            }
            val pushResponse = api.pushAttendanceMaster(
                AttendanceDomainPushRequest(
                    schoolId = schoolId,
                    changes = pushChanges
                )
            )
            if (!pushResponse.ok) return SyncResult(false, pushResponse.message ?: "Push master gagal")
            // Rows are marked synced only after the server accepts the push; on failure they stay
            // pending and are sent again next call.
            attendanceMasterOptionDao.markSynced(pending.map { it.id }, System.currentTimeMillis())
        }

        // since is always 0, so every call pulls from the start, capped at limit changes.
        val pullResponse = api.pullAttendanceMaster(
            since = 0L,
            limit = limit
        )
        // Success is reported when pending rows were pushed, because those rows are already marked
        // synced even though this pull failed.
        if (!pullResponse.ok) return SyncResult(pending.isNotEmpty(), pullResponse.message)

        val entities = pullResponse.changes.mapNotNull { change ->
            val record = change.record
            // A blank record id falls back to the change's localId.
            val id = (record["id"] as? String).orEmpty().trim().ifBlank { change.localId }
            val optionType = (record["optionType"] as? String).orEmpty().trim()
            val optionValue = (record["optionValue"] as? String).orEmpty().trim()
            // Changes missing an id, option type or option value are dropped rather than stored.
            if (id.isBlank() || optionType.isBlank() || optionValue.isBlank()) return@mapNotNull null
            // Missing school ID falls back to the active school, source to MANUAL, and both
            // timestamps to the change's updatedAt.
            AttendanceMasterOptionEntity(
                id = id,
                schoolId = (record["schoolId"] as? String).orEmpty().trim().ifBlank { schoolId },
                optionType = optionType,
                optionValue = optionValue,
                source = (record["source"] as? String).orEmpty().ifBlank { "MANUAL" },
                syncStatus = "SYNCED",
                updatedAt = (record["updatedAt"] as? Number)?.toLong() ?: change.updatedAt,
                createdAt = (record["createdAt"] as? Number)?.toLong() ?: change.updatedAt
            )
        }
        if (entities.isNotEmpty()) {
            attendanceMasterOptionDao.upsertAll(entities)
        }
        return SyncResult(true)
    }
}

data class StudentClassOption(
    val classCode: String,
    val className: String,
    val studentCount: Int
)

data class AddStudentResult(
    val success: Boolean,
    val message: String,
    val student: StudentEntity? = null
)

data class ImportStudentsResult(
    val success: Boolean,
    val message: String,
    val insertedCount: Int = 0,
    val updatedCount: Int = 0,
    val skippedCount: Int = 0
)

data class StudentTransitionResult(
    val success: Boolean,
    val message: String,
    val processedCount: Int = 0,
    val cooldownMs: Long = 0L
)

data class AttendanceSnapshotOptions(
    val limit: Int = 0,
    val offset: Int = 0,
    val source: String = ""
)

data class SessionRecapOptions(
    val validDateStatus: String = "ALL"
)

data class SessionBulkMutationOptions(
    val note: String? = null,
    val updateNote: Boolean = false
)

data class SessionBulkMutationResult(
    val success: Boolean,
    val message: String,
    val affectedCount: Int = 0,
    val invalidExcludedCount: Int = 0,
    val skippedCount: Int = 0,
    val modifiedAt: Long = 0L,
    val syncWarning: String = ""
)

data class StudentClassSummary(
    val items: List<StudentClassOption>,
    val totalStudents: Int,
    val totalClasses: Int
)

data class LocalUnsyncedSummary(
    val sessions: Int,
    val attendanceRecords: Int,
    val students: Int
) {
    /**
     * Computed once at construction from the three counts.
     */
    val totalChanges: Int = sessions + attendanceRecords + students
}
