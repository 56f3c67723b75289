package com.quarario.app.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Without schoolAccountStore, saveHalaqohGroup always returns false, because no school id can be
 * read.
 */
class AttendanceStudentRepository(
    private val attendanceDao: AttendanceStudentDao,
    private val studentDao: StudentDao,
    private val kbmDao: KbmDao,
    private val attendanceMasterOptionDao: AttendanceMasterOptionDao,
    private val halaqohDao: HalaqohDao,
    private val tahfidzSetoranDao: TahfidzSetoranDao,
    private val kbmSyncApi: AttendanceMultiDomainSyncApi? = null,
    private val schoolAccountStore: SchoolAccountStore? = null
) {
    fun observeRecentKbmSessions(limit: Int = 20): Flow<List<KbmSessionEntity>> {
        // The limit is clamped to 1..100, so 0 becomes 1 and 500 becomes 100.
        return kbmDao.observeRecentSessions(limit.coerceIn(1, 100))
    }

    fun observeHalaqohGroups(): Flow<List<HalaqohGroupUi>> {
        return halaqohDao.observeActiveGroups().map { rows ->
            rows.map { group ->
                HalaqohGroupUi(
                    groupId = group.groupId,
                    groupName = group.groupName,
                    ownerName = group.ownerName,
                    ownerUsername = group.ownerUsername,
                    level = group.level,
                    studentCount = group.studentCount
                )
            }
        }
    }

    suspend fun saveHalaqohGroup(
        groupName: String,
        level: String,
        musyrifUsername: String,
        musyrifName: String,
        studentIds: List<String>,
        studentNamesById: Map<String, String>,
        targetType: String,
        targetValue: String,
        periodLabel: String,
        notes: String
    ): Boolean {
        val schoolId = schoolAccountStore?.getSchoolAccount()?.schoolId?.trim().orEmpty()
        // Returns false before any write when the school id, group name or musyrif username is
        // blank.
        if (schoolId.isBlank() || groupName.isBlank() || musyrifUsername.isBlank()) return false

        val now = System.currentTimeMillis()
        // Group key: lowercased school id plus the normalized group name
        val groupKey = "${schoolId.lowercase()}|${groupName.trim().lowercase().replace("\\s+".toRegex(), "_")}"

        // Saving again with the same school and name in any case or spacing overwrites the group.
        // For example, "SCH1" and " Kelas  A " both give "sch1|kelas_a".
        halaqohDao.upsertGroup(
            HalaqohGroupEntity(
                groupId = groupKey,
                schoolId = schoolId,
                groupName = groupName.trim(),
                ownerUsername = musyrifUsername.trim(),
                ownerName = musyrifName.trim().ifBlank { musyrifUsername.trim() },
                level = level.trim(),
                studentCount = 1,
                syncStatus = "PENDING",
                createdAtEpochMillis = now,
                updatedAtEpochMillis = now
            )
        )

        // Old members are deleted first, so the new list replaces the membership and students left
        // out drop from the group.
        halaqohDao.deleteMembersByGroup(groupKey)
        // Duplicate ids collapse to one row. A missing or blank name falls back to the student id.
        val members = studentIds.distinct().map { studentId ->
            HalaqohGroupStudentEntity(
                membershipId = "$groupKey|$studentId",
                groupId = groupKey,
                studentId = studentId,
                studentName = studentNamesById[studentId].orEmpty().ifBlank { studentId },
                assignedRound = 1,
                syncStatus = "PENDING",
                createdAtEpochMillis = now,
                updatedAtEpochMillis = now
            )
        }

        // With no students, the group is kept with no member rows.
        if (members.isNotEmpty()) {
            halaqohDao.upsertMembers(members)
        }

        // A target is written only if a type or value is given. Its id includes the save time, so
        // each save adds a new target row.
        if (targetType.isNotBlank() || targetValue.isNotBlank()) {
            halaqohDao.upsertTarget(
                HalaqohTargetEntity(
                    targetId = "$groupKey|target|$now",
                    groupId = groupKey,
                    targetType = targetType.trim().ifBlank { "JUZ" },
                    targetValue = targetValue.trim(),
                    periodLabel = periodLabel.trim(),
                    notes = notes.trim(),
                    assignedRound = 1,
                    syncStatus = "PENDING",
                    createdAtEpochMillis = now,
                    updatedAtEpochMillis = now
                )
            )
        }

        return true
    }

    suspend fun getHalaqohMembersByGroup(groupId: String): List<HalaqohMemberUi> {
        // A blank id returns an empty list without a query.
        if (groupId.isBlank()) return emptyList()
        return halaqohDao.membersByGroup(groupId.trim()).map { member ->
            HalaqohMemberUi(
                studentId = member.studentId,
                studentName = member.studentName
            )
        }
    }

    fun observeTahfidzSetoran(limit: Int = 200): Flow<List<TahfidzSetoranEntity>> {
        return tahfidzSetoranDao.observeLatest(limit)
    }

    fun observeHalaqohAttendanceSessions(limit: Int = 120): Flow<List<HalaqohAttendanceSessionEntity>> =
        halaqohDao.observeLatestAttendanceSessions(limit)

    companion object {
        private const val STATUS_HADIR = "H"
        private const val STATUS_IZIN = "I"
        private const val STATUS_SAKIT = "S"
        private const val STATUS_ALFA = "A"
    }
}
