/*
 * Keeps the app's local attendance, KBM session, halaqoh group and tahfidz setoran records in the
 * DAOs and moves them to and from the remote AttendanceMultiDomainSyncApi. Save methods stamp each
 * row they write with one System.currentTimeMillis value and, except student attendance rows, a
 * PENDING status (LOCAL_ONLY for manual master options). Each sync method first needs the api and
 * a non-blank active schoolId, then pushes local rows, marks them SYNCED where that domain tracks
 * it, and pulls server changes from since 0, upserting them as SYNCED. Observe methods return
 * flows built on DAO queries, while report builders read one snapshot and group it in memory. A
 * KBM session travels to the server as a single text activity note that kbmActivityNote writes and
 * parseKbmActivityNote reads back.
 */
package com.quarario.app.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map

/**
 * kbmSyncApi and schoolAccountStore both default to null. With the store missing, every method
 * that needs a school id returns false or a failed SyncResult before writing anything; with the
 * api missing, every sync method returns a failed SyncResult at its first line. halaqohDao is
 * internal rather than private, and observeHalaqohGroups passes this repository itself to
 * HalaqohGroupsFlow.
 */
class AttendanceStudentRepository(
    private val attendanceDao: AttendanceStudentDao,
    private val studentDao: StudentDao,
    private val kbmDao: KbmDao,
    private val attendanceMasterOptionDao: AttendanceMasterOptionDao,
    internal val halaqohDao: HalaqohDao,
    private val tahfidzSetoranDao: TahfidzSetoranDao,
    private val kbmSyncApi: AttendanceMultiDomainSyncApi? = null,
    private val schoolAccountStore: SchoolAccountStore? = null
) {
    /**
     * Builds the repository from one AppDatabase by taking each DAO from it, so all six DAOs share
     * that database.
     */
    constructor(
        db: AppDatabase,
        kbmSyncApi: AttendanceMultiDomainSyncApi? = null,
        schoolAccountStore: SchoolAccountStore? = null
    ) : this(
        db.attendanceStudentDao(),
        db.studentDao(),
        db.kbmDao(),
        db.attendanceMasterOptionDao(),
        db.halaqohDao(),
        db.tahfidzSetoranDao(),
        kbmSyncApi,
        schoolAccountStore
    )

    fun observeRecentKbmSessions(limit: Int = 20): Flow<List<KbmSessionEntity>> {
        // The requested size is clamped to 1..100 before it reaches the query: 0 becomes 1, 500
        // becomes 100 and the default 20 passes unchanged.
        return kbmDao.observeRecentSessions(limit.coerceIn(1, 100))
    }

    // Each group is shown with its active target and member count (HalaqohGroupsFlowCollector).
    fun observeHalaqohGroups(): Flow<List<HalaqohGroupUi>> {
        return HalaqohGroupsFlow(halaqohDao.observeActiveGroups(), this)
    }

    /**
     * Returns false only from the guard below, before any write; after that it always issues the
     * member, optional target and group writes in that order and returns true. The save does not
     * check what the DAO calls did, so true means only that none of them threw.
     */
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
        // A null store, a null account or a blank school id all end up as an empty string here and
        // make the save return false.
        val schoolId = schoolAccountStore?.getSchoolAccount()?.schoolId?.trim().orEmpty()
        if (schoolId.isBlank() || groupName.isBlank() || musyrifUsername.isBlank()) return false

        // One timestamp is shared by every row written in this save. A save that overwrites an
        // existing group also sets its createdAt to this time, not only updatedAt.
        val now = System.currentTimeMillis()
        // Group key: lowercased school id plus the normalized group name
        val groupKey = "${schoolId.lowercase()}|${groupName.trim().lowercase().replace("\\s+".toRegex(), "_")}"

        // Saving again with the same school and name in any case or spacing overwrites the group.
        // For example, "SCH1" and " Kelas  A " both give "sch1|kelas_a".
        // Old members are marked inactive first, so the new list replaces the membership, students
        // left out drop from the group, and the next sync pushes their removal.
        halaqohDao.deactivateMembersByGroup(groupKey, now)
        // Duplicate ids in studentIds are dropped first. Each member id is the group key plus the
        // student id, for example "sch1|kelas_a|S01", so a student who stays in the group is
        // upserted onto the same row, which the earlier deactivate step switched off and isActive
        // = 1 switches back on. A missing or blank name falls back to the student id.
        val members = studentIds.distinct().map { studentId ->
            HalaqohGroupStudentEntity(
                id = "$groupKey|$studentId",
                groupId = groupKey,
                studentId = studentId,
                studentName = studentNamesById[studentId].orEmpty().ifBlank { studentId },
                isActive = 1,
                syncStatus = "PENDING",
                createdAt = now,
                updatedAt = now
            )
        }

        // With an empty list nothing is upserted, so after the deactivate step the group keeps
        // only inactive members.
        if (members.isNotEmpty()) {
            halaqohDao.upsertMembers(members)
        }

        // A target is written only when a type or a value is given; a blank type becomes "JUZ".
        // Its id ends in the save time, so each such save adds a new target row rather than
        // replacing one, and this method leaves earlier target rows as they are.
        if (targetType.isNotBlank() || targetValue.isNotBlank()) {
            halaqohDao.upsertTarget(
                HalaqohTargetEntity(
                    id = "$groupKey|target|$now",
                    groupId = groupKey,
                    targetType = targetType.trim().ifBlank { "JUZ" },
                    targetValue = targetValue.trim(),
                    periodLabel = periodLabel.trim(),
                    notes = notes.trim(),
                    isActive = 1,
                    syncStatus = "PENDING",
                    createdAt = now,
                    updatedAt = now
                )
            )
        }

        // The group row goes in last: the groups list observes this table only, and reads the
        // members and the target when it changes.
        halaqohDao.upsertGroup(
            HalaqohGroupEntity(
                id = groupKey,
                schoolId = schoolId,
                name = groupName.trim(),
                musyrifUsername = musyrifUsername.trim(),
                musyrifName = musyrifName.trim().ifBlank { musyrifUsername.trim() },
                level = level.trim(),
                isActive = 1,
                syncStatus = "PENDING",
                createdAt = now,
                updatedAt = now
            )
        )

        return true
    }

    /**
     * A blank id returns an empty list without querying; other ids are trimmed before the lookup.
     * Only the student id and the stored name are carried into each HalaqohMemberUi.
     */
    suspend fun getHalaqohMembersByGroup(groupId: String): List<HalaqohMemberUi> {
        if (groupId.isBlank()) return emptyList()
        return halaqohDao.membersByGroup(groupId.trim()).map { member ->
            HalaqohMemberUi(
                studentId = member.studentId,
                studentName = member.studentName
            )
        }
    }

    /**
     * Unlike observeRecentKbmSessions, the limit here goes to the DAO unclamped.
     */
    fun observeTahfidzSetoran(limit: Int = 200): Flow<List<TahfidzSetoranEntity>> {
        return tahfidzSetoranDao.observeLatest(limit)
    }

    fun observeHalaqohAttendanceSessions(limit: Int = 120): Flow<List<HalaqohAttendanceSessionEntity>> =
        halaqohDao.observeLatestAttendanceSessions(limit)

    /**
     * Stores one session per group and date plus one item per listed student. Saving the same
     * group and date again replaces the session row and the items of the students listed again;
     * items of students left out of a later save stay as they were. No school id is needed, so
     * this works without a schoolAccountStore.
     */
    suspend fun saveHalaqohAttendance(
        dateKey: String,
        groupId: String,
        groupName: String,
        musyrifUsername: String,
        notes: String,
        items: List<HalaqohAttendanceItemInput>,
    ): Boolean {
        // Blank date or group stops the save with nothing written. Other fields may be blank.
        if (dateKey.isBlank()) return false
        if (groupId.isBlank()) return false

        val now = System.currentTimeMillis()
        // The id is built from groupId and dateKey as given, while the stored fields are trimmed,
        // so a group id with surrounding spaces yields a different session id from the trimmed
        // one.
        val attendanceId = "$groupId|$dateKey"
        halaqohDao.upsertAttendanceSession(
            HalaqohAttendanceSessionEntity(
                id = attendanceId,
                dateKey = dateKey.trim(),
                groupId = groupId.trim(),
                groupName = groupName.trim(),
                musyrifUsername = musyrifUsername.trim(),
                notes = notes.trim(),
                syncStatus = "PENDING",
                createdAt = now,
                updatedAt = now,
            ),
        )
        // Each item id is the session id plus the student id as given, the same scheme
        // syncHalaqohAttendance uses for pulled items, so a pulled item replaces the local item of
        // the same session and student. A blank status is stored as "H". An empty items list still
        // calls the DAO with an empty list.
        halaqohDao.upsertAttendanceItems(
            items.map { item ->
                HalaqohAttendanceItemEntity(
                    id = "$attendanceId|${item.studentId}",
                    sessionId = attendanceId,
                    studentId = item.studentId.trim(),
                    status = item.status.trim().ifBlank { "H" },
                    note = item.note.trim(),
                    syncStatus = "PENDING",
                    createdAt = now,
                    updatedAt = now,
                )
            },
        )
        return true
    }

    /**
     * Requires student, date and category; everything else, including the ayat and page numbers
     * and the score, is stored without range checks.
     */
    suspend fun saveTahfidzSetoran(input: TahfidzSetoranInput): Boolean {
        if (input.studentId.isBlank() || input.dateKey.isBlank() || input.category.isBlank()) return false
        val now = System.currentTimeMillis()
        // The id ends in the save time in milliseconds, so every call creates a new row: two
        // setoran for the same student, date and category saved a second apart are kept as two
        // rows, and this method never edits an existing one.
        val id = "setoran|${input.studentId.trim()}|${input.dateKey.trim()}|${input.category.trim()}|$now"
        tahfidzSetoranDao.upsert(
            TahfidzSetoranEntity(
                id = id,
                dateKey = input.dateKey.trim(),
                studentId = input.studentId.trim(),
                studentName = input.studentName.trim(),
                groupId = input.groupId.trim(),
                musyrifUsername = input.musyrifUsername.trim(),
                category = input.category.trim(),
                surah = input.surah.trim(),
                ayatFrom = input.ayatFrom,
                ayatTo = input.ayatTo,
                pageFrom = input.pageFrom,
                pageTo = input.pageTo,
                grade = input.grade.trim(),
                score = input.score,
                note = input.note.trim(),
                followUp = input.followUp.trim(),
                syncStatus = "PENDING",
                createdAt = now,
                updatedAt = now,
            ),
        )
        return true
    }

    /**
     * Class names come from two sources: the rombel of active students and the CLASS master
     * options. combine emits once both flows have emitted and again whenever either one changes.
     */
    fun observeAvailableClasses(): Flow<List<String>> {
        val fromStudents = studentDao.observeAllActive()
        val fromMasters = observeMasterOptionsByType("CLASS")
        // Student rombel values are trimmed, blanks are dropped and duplicates that differ only in
        // case are reduced to the first one seen, for example "7A" and "7a" leave "7A", before the
        // lists are merged by ClassSubjectCatalogModels.mergeOptions.
        return combine(fromStudents, fromMasters) { students, options ->
            val classesFromStudents = students
                .map { it.rombel.orEmpty().trim() }
                .filter { it.isNotBlank() }
                .distinctBy { it.lowercase() }
            ClassSubjectCatalogModels.mergeOptions(classesFromStudents, options)
        }
    }

    fun observeAvailableSubjects(): Flow<List<String>> {
        // This built-in subject list is passed to mergeOptions on every emission together with the
        // SUBJECT master options.
        val defaultSubjects = listOf("Fiqih", "Aqidah", "Bahasa Arab", "Matematika", "IPA", "IPS", "Tahfidz")
        return observeMasterOptionsByType("SUBJECT").map {
            ClassSubjectCatalogModels.mergeOptions(defaultSubjects, it)
        }
    }

    /**
     * Classrooms come only from the CLASSROOM master options, with no built-in list.
     */
    fun observeAvailableClassrooms(): Flow<List<String>> = observeMasterOptionsByType("CLASSROOM").map {
        ClassSubjectCatalogModels.mergeOptions(it)
    }

    /**
     * A blank class returns every active student. Otherwise the filter runs in memory on each
     * emission, comparing the trimmed rombel case-insensitively: "7a" matches a rombel of " 7A ",
     * and a null rombel is treated as empty, so it never matches a non-blank class.
     */
    fun getStudentsByClass(kelas: String): Flow<List<StudentEntity>> {
        val targetClass = kelas.trim()
        return if (targetClass.isBlank()) {
            studentDao.observeAllActive()
        } else {
            studentDao.observeAllActive().map { list ->
                list.filter { (it.rombel ?: "").trim().equals(targetClass, ignoreCase = true) }
            }
        }
    }

    /**
     * Same matching rule as getStudentsByClass, applied once to a single read of the active
     * students.
     */
    suspend fun getStudentsByClassOnce(kelas: String): List<StudentEntity> {
        val targetClass = kelas.trim()
        val all = studentDao.observeAllActiveOnce()
        if (targetClass.isBlank()) return all
        return all.filter { (it.rombel ?: "").trim().equals(targetClass, ignoreCase = true) }
    }

    /**
     * The three wrappers pass the type codes CLASS, SUBJECT and CLASSROOM, the same codes the
     * observe methods above read, so an added option shows up in the matching list.
     */
    suspend fun addManualClassOption(value: String): Boolean = addManualMasterOption("CLASS", value)

    suspend fun addManualSubjectOption(value: String): Boolean = addManualMasterOption("SUBJECT", value)

    suspend fun addManualClassroomOption(value: String): Boolean = addManualMasterOption("CLASSROOM", value)

    /**
     * Both keys are trimmed, matching how saveStudentAttendanceStatus stores them.
     */
    fun getAttendanceByClassAndDate(kelas: String, dateKey: String): Flow<List<AttendanceStudentEntity>> {
        return attendanceDao.getAttendanceByClassAndDate(kelas.trim(), dateKey.trim())
    }

    /**
     * Nothing is validated and nothing is returned; blank ids are stored as given. No sync status
     * is set on the row, and syncStudentAttendancePendingAndPullLatest pushes rows regardless of
     * one.
     */
    suspend fun saveStudentAttendanceStatus(
        studentId: String,
        kelas: String,
        dateKey: String,
        status: String,
        note: String?,
    ) {
        // Status is stored trimmed and upper-cased, so "h " becomes "H", the form the reports
        // compare against.
        val normalizedStatus = status.trim().uppercase()
        val now = System.currentTimeMillis()
        // The id has no class in it, so one row exists per student per date: saving the same
        // student and date under another class overwrites both the status and the class. A blank
        // note is stored as null.
        val attendanceId = "${studentId.trim()}|${dateKey.trim()}"
        attendanceDao.insertOrUpdate(
            AttendanceStudentEntity(
                id = attendanceId,
                studentId = studentId.trim(),
                dateKey = dateKey.trim(),
                kelas = kelas.trim(),
                status = normalizedStatus,
                note = note?.trim()?.takeIf { it.isNotBlank() },
                createdAt = now,
                updatedAt = now,
            ),
        )
    }

    /**
     * Groups every stored attendance row by trimmed class, with a blank class filed under "-".
     * Statuses are matched case-insensitively; a row with any other status counts only in total.
     * For class "7A" with statuses H, h, S and X the item is total 4, hadir 2, sakit 1, izin 0,
     * alfa 0. Items are sorted by class with plain, case-sensitive string order.
     */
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
                    alfa = rows.count { it.status.equals("A", ignoreCase = true) },
                )
            }
            .sortedBy { it.kelas }
    }

    // Pushes local student attendance rows to the server, then pulls remote changes into the local store.
    suspend fun syncStudentAttendancePendingAndPullLatest(limit: Int): SyncResult {
        // Every failure return here and below happens before the next network call, so later steps
        // never run after an earlier one fails.
        val api = kbmSyncApi ?: return SyncResult(false, "Student attendance sync API belum dikonfigurasi")
        val schoolId = schoolAccountStore?.getSchoolAccount()?.schoolId.orEmpty().trim()
        if (schoolId.isBlank()) return SyncResult(false, "schoolId aktif kosong")

        // Every local row is read, not only changed ones, and nothing is marked after the push, so
        // each sync sends the newest rows again. The limit goes to take, which throws
        // IllegalArgumentException for a negative value.
        val localRows = attendanceDao.listAll()
        if (localRows.isNotEmpty()) {
            // Every local row is a push candidate, newest `updatedAt` first, capped at `limit`.
            // Pushing before pulling lets local edits reach the server before remote rows are
            // written locally.
            val pushChanges = localRows
                .sortedByDescending { it.updatedAt }
                .take(limit)
                .map { row ->
                    AttendanceDomainChange(
                        localId = row.id,
                        serverId = row.id,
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
            // A rejected push returns its message, or the fixed text when it has none, and the
            // pull is skipped.
            val push = api.pushStudentAttendance(AttendanceDomainPushRequest(schoolId = schoolId, changes = pushChanges))
            if (!push.ok) return SyncResult(false, push.message ?: "Push student attendance gagal")
        }

        // since = 0L asks for changes from the start each time, bounded only by limit.
        val pull = api.pullStudentAttendance(since = 0L, limit = limit)
        // A failed pull still reports success when rows were pushed: with local rows the result is
        // success true with the pull's message, which may be null; with none it is a plain
        // failure.
        if (!pull.ok) return SyncResult(localRows.isNotEmpty(), pull.message)

        // Pulled records become local rows by id: attendanceId, or serverId when that is blank.
        // Records with no id, student or date are dropped. A blank status becomes "H" and is not
        // upper-cased, a blank note becomes null, and missing timestamps fall back to the change's
        // updatedAt. Number accepts Int, Long or Double values, which are cut to Long.
        val mapped = pull.changes.mapNotNull { change ->
            val record = change.record
            val id = (record["attendanceId"] as? String)?.trim().orEmpty().ifBlank { change.serverId.orEmpty() }
            if (id.isBlank()) return@mapNotNull null

            val studentId = (record["studentId"] as? String)?.trim().orEmpty()
            val dateKey = (record["dateKey"] as? String)?.trim().orEmpty()
            if (studentId.isBlank() || dateKey.isBlank()) return@mapNotNull null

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

        // Pulled rows overwrite local rows with the same id, including rows edited locally after
        // the push.
        if (mapped.isNotEmpty()) attendanceDao.upsertAll(mapped)
        return SyncResult(true)
    }

    /**
     * Groups rows by trimmed student id and fills in name and class from the active students. A
     * student not found keeps the id as name, and the class falls back to the kelas of the last
     * row in listAll order. Items are sorted by total, largest first, and then cut to limit; a
     * negative limit makes take throw.
     */
    suspend fun buildStudentAttendanceReport(limit: Int = 300): List<StudentAttendanceReportItem> {
        val rows = attendanceDao.listAll()
        // Students are keyed by idOfStudent; when two students give the same key, the later one
        // wins. Attendance rows saved under a different id than that key find no student and show
        // the raw id as name.
        val students = studentDao.observeAllActiveOnce().associateBy { idOfStudent(it) }
        return rows.groupBy { it.studentId.trim() }
            .map { (studentId, studentRows) ->
                val student = students[studentId]
                StudentAttendanceReportItem(
                    studentId = studentId,
                    studentName = student?.nama ?: studentId,
                    kelas = student?.rombel?.trim().orEmpty().ifBlank { studentRows.lastOrNull()?.kelas.orEmpty() },
                    total = studentRows.size,
                    hadir = studentRows.count { it.status.equals(STATUS_HADIR, ignoreCase = true) },
                    sakit = studentRows.count { it.status.equals(STATUS_SAKIT, ignoreCase = true) },
                    izin = studentRows.count { it.status.equals(STATUS_IZIN, ignoreCase = true) },
                    alfa = studentRows.count { it.status.equals(STATUS_ALFA, ignoreCase = true) }
                )
            }
            .sortedByDescending { it.total }
            .take(limit)
    }

    /**
     * Local sessions never carry teacher data, so their teacher fields are empty strings. limit
     * bounds only the server pull; the returned list is not cut.
     */
    suspend fun buildKbmJournalReport(includeServerTeacherData: Boolean = true, limit: Int = 300): List<KbmJournalReportItem> {
        val localRows = kbmDao.listAllSessions().map { session ->
            KbmJournalReportItem(
                dateKey = session.dateKey,
                kelas = session.kelas,
                subject = session.subject,
                period = session.period,
                classroom = session.classroom,
                teacherUsername = "",
                teacherName = "",
                materi = session.materi,
                metode = session.metode,
                catatanKelas = session.catatanKelas,
                tindakLanjut = session.tindakLanjut
            )
        }
        // Without server data the local rows are sorted newest dateKey first, in plain string
        // order, then by lower-cased class.
        if (!includeServerTeacherData) {
            return localRows.sortedWith(
                compareByDescending<KbmJournalReportItem> { it.dateKey }
                    .thenBy { it.kelas.lowercase() }
            )
        }
        // When the api is missing, or the pull fails or throws, the local rows come back in DAO
        // order without the sorting that the other paths apply.
        val api = kbmSyncApi ?: return localRows
        val response = runCatching { api.pullKbm(since = 0L, limit = limit) }.getOrNull()
        if (response == null || !response.ok) return localRows
        val serverRows = response.changes.mapNotNull { change ->
            val record = change.record
            // Records whose activityNote is missing, not a string or blank are skipped, since the
            // class, subject and journal text come only from that note.
            val rawNote = record["activityNote"] as? String ?: ""
            if (rawNote.isBlank()) return@mapNotNull null
            val parsed = parseKbmActivityNote(rawNote)
            KbmJournalReportItem(
                dateKey = record["attendanceDate"] as? String ?: "",
                kelas = parsed.kelas,
                subject = parsed.subject,
                period = parsed.period,
                classroom = parsed.classroom,
                teacherUsername = record["teacherUsername"] as? String ?: "",
                teacherName = record["teacherName"] as? String ?: "",
                materi = parsed.materi,
                metode = parsed.metode,
                catatanKelas = parsed.catatan,
                tindakLanjut = parsed.tindakLanjut
            )
        }
        // Server rows come first, so distinctBy keeps the server copy of any duplicate and with it
        // the teacher names. Two rows count as the same when date, class, subject, period,
        // classroom and materi all match, for example "d|7A|Fiqih|2|R1|Bab 1"; rows that differ
        // only in metode or notes are both kept. The result is ordered by date descending, then
        // lower-cased class, then period.
        return (serverRows + localRows)
            .distinctBy { "${it.dateKey}|${it.kelas}|${it.subject}|${it.period}|${it.classroom}|${it.materi}" }
            .sortedWith(
                compareByDescending<KbmJournalReportItem> { it.dateKey }
                    .thenBy { it.kelas.lowercase() }
                    .thenBy { it.period }
            )
    }

    /**
     * Prefers the trimmed serverId, then the trimmed id, then localId as text; a blank value
     * counts as missing, so a student with serverId "  " and id "abc" is keyed as "abc".
     */
    private fun idOfStudent(student: StudentEntity): String {
        val serverId = student.serverId?.trim()
        if (!serverId.isNullOrBlank()) return serverId
        val mongoId = student.id?.trim()
        if (!mongoId.isNullOrBlank()) return mongoId
        return student.localId.toString()
    }

    // Splits a server activity note into class, subject, period, room and journal fields: the note
    // that kbmActivityNote writes.
    private fun parseKbmActivityNote(raw: String): ParsedKbmNote {
        // Example: "KBM: 7A;Fiqih#3@R1|Bab 1|Diskusi|ok|lanjut" gives kelas 7A, subject Fiqih,
        // period 3, classroom R1 and the four journal fields in order. The prefix is dropped only
        // when present. A missing or non-numeric period becomes 1, a slot without "@" gives an
        // empty classroom, journal fields are not trimmed, a "|" typed inside a journal field
        // shifts the later fields, and parts after the fifth are ignored.
        val parts = raw.removePrefix(KBM_NOTE_PREFIX).trim().split('|')
        val header = parts.firstOrNull().orEmpty().split(';')
        val kelas = header.getOrNull(0).orEmpty().trim()
        val slot = header.getOrNull(1).orEmpty()
        val metaPart = slot.substringBefore("@")
        val classroom = slot.substringAfter("@", "").trim()
        val tokens = metaPart.split('#')
        val subject = tokens.getOrNull(0).orEmpty().trim()
        val period = tokens.getOrNull(1)?.toIntOrNull() ?: 1
        return ParsedKbmNote(
            kelas = kelas,
            subject = subject,
            period = period,
            classroom = classroom,
            materi = parts.getOrElse(1) { "" },
            metode = parts.getOrElse(2) { "" },
            catatan = parts.getOrElse(3) { "" },
            tindakLanjut = parts.getOrElse(4) { "" }
        )
    }

    /**
     * Joins four status counts for one class and date into a summary. combine emits once all four
     * flows have emitted and again when any count changes. The order of the four flows must match
     * the lambda parameters: hadir, alfa, izin, sakit.
     */
    fun getAttendanceSummaryByClassAndDate(kelas: String, dateKey: String): Flow<StudentAttendanceSummary> {
        val normalizedKelas = kelas.trim()
        val normalizedDate = dateKey.trim()
        return combine(
            attendanceDao.countByStatus(normalizedKelas, normalizedDate, STATUS_HADIR),
            attendanceDao.countByStatus(normalizedKelas, normalizedDate, STATUS_ALFA),
            attendanceDao.countByStatus(normalizedKelas, normalizedDate, STATUS_IZIN),
            attendanceDao.countByStatus(normalizedKelas, normalizedDate, STATUS_SAKIT)
        ) { present, absent, permission, sick ->
            StudentAttendanceSummary(
                kelas = normalizedKelas,
                dateKey = normalizedDate,
                hadir = present,
                alfa = absent,
                izin = permission,
                sakit = sick
            )
        }
    }

    /**
     * The text keys are trimmed; period is passed as given.
     */
    suspend fun getKbmSession(dateKey: String, kelas: String, subject: String, period: Int): KbmSessionEntity? {
        return kbmDao.findSession(dateKey.trim(), kelas.trim(), subject.trim(), period)
    }

    suspend fun getKbmAttendanceBySession(sessionId: String): List<KbmAttendanceEntity> {
        return kbmDao.listAttendanceBySession(sessionId.trim())
    }

    /**
     * Passes the session and its items to the DAO in one call; syncKbmPendingAndPullLatest uses
     * the same call for pulled sessions.
     */
    suspend fun upsertSessionAndItems(session: KbmSessionEntity, items: List<KbmAttendanceEntity>) {
        kbmDao.upsertSessionWithItems(session, items)
    }

    /**
     * Pushes pending options of the active school, marks them synced only after the server accepts
     * them, then pulls options and upserts them as SYNCED. A failed pull reports success when
     * something was pushed, with the pull's message.
     */
    suspend fun syncAttendanceMasterOptions(limit: Int = 200): SyncResult {
        val api = kbmSyncApi ?: return SyncResult(false, "Master sync API belum dikonfigurasi")
        val schoolId = schoolAccountStore?.getSchoolAccount()?.schoolId?.trim().orEmpty()
        if (schoolId.isBlank()) return SyncResult(false, "schoolId aktif kosong")

        // Only rows the DAO returns as pending for this school id, at most limit of them, are
        // sent.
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
            attendanceMasterOptionDao.markSynced(pending.map { it.id }, System.currentTimeMillis())
        }

        val pullResponse = api.pullAttendanceMaster(
            since = 0L,
            limit = limit
        )
        // A failed pull after a successful push returns success true, so callers still see the
        // push as done.
        if (!pullResponse.ok) return SyncResult(pending.isNotEmpty(), pullResponse.message)

        val entities = pullResponse.changes.mapNotNull { change ->
            val record = change.record
            // The id falls back to the change's localId, where the other pulls fall back to
            // serverId. The school falls back to the active school, the source to "MANUAL", and
            // both timestamps to the change's updatedAt.
            val id = (record["id"] as? String).orEmpty().trim().ifBlank { change.localId }
            val optionType = (record["optionType"] as? String).orEmpty().trim()
            val optionValue = (record["optionValue"] as? String).orEmpty().trim()
            if (id.isBlank() || optionType.isBlank() || optionValue.isBlank()) return@mapNotNull null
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

    // Pushes local halaqoh groups, memberships and targets to the server, then pulls the
    // server's changes back into the local database.
    suspend fun syncHalaqohCore(limit: Int = 200): SyncResult {
        // Runs six steps in order: push groups, members and targets, then pull groups, members and
        // targets. A rejected push or a failed pull returns at once, leaving earlier steps applied
        // and later ones not run. Each push sends at most limit pending rows; pending rows beyond
        // that stay pending and can be overwritten by the pull.
        val api = kbmSyncApi ?: return SyncResult(false, "Halaqoh sync API belum dikonfigurasi")
        val activeSchoolId = schoolAccountStore
            ?.getSchoolAccount()
            ?.schoolId
            .orEmpty()
            .trim()
        if (activeSchoolId.isBlank()) {
            return SyncResult(false, "schoolId aktif kosong")
        }
        // One timestamp marks all three pushed row sets as synced.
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
            // The request is built by position, schoolId first and changes second.
            val response = api.pushHalaqohGroup(AttendanceDomainPushRequest(activeSchoolId, changes))
            if (!response.ok) return SyncResult(false, response.message ?: "Push halaqoh group gagal")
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
        // A pull that fails with a message containing "Unsupported action", in any case, is not
        // treated as an error: the step continues with whatever changes came back. A failure with
        // any other or no message returns at once.
        if (!groupPull.ok && !groupPull.message.orEmpty().contains("Unsupported action", ignoreCase = true)) {
            return SyncResult(false, groupPull.message ?: "Pull halaqoh group gagal")
        }
        groupPull.changes.forEach { change ->
            val record = change.record
            val id = (record["id"] as? String).orEmpty().trim().ifBlank { change.serverId ?: "" }
            val name = (record["name"] as? String).orEmpty().trim()
            if (id.isBlank() || name.isBlank()) return@forEach
            val schoolId = (record["schoolId"] as? String).orEmpty().trim().ifBlank { activeSchoolId }
            val musyrifUsername = (record["musyrifUsername"] as? String).orEmpty().trim()
            val musyrifName = (record["musyrifName"] as? String).orEmpty().trim()
            val level = (record["level"] as? String).orEmpty().trim()
            // isActive is limited to 0 or 1: a missing value gives 1, 5 gives 1 and -1 gives 0.
            val isActive = ((record["isActive"] as? Number)?.toInt() ?: 1).coerceIn(0, 1)
            val updatedAt = (record["updatedAt"] as? Number)?.toLong() ?: change.updatedAt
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
        // Members are collected first and written in one upsert, whereas groups and targets are
        // upserted one by one. Records with no id, group or student are skipped.
        val upsertMembers = memberPull.changes.mapNotNull { change ->
            val record = change.record
            val id = (record["id"] as? String).orEmpty().trim().ifBlank { change.serverId ?: "" }
            val groupId = (record["groupId"] as? String).orEmpty().trim()
            val studentId = (record["studentId"] as? String).orEmpty().trim()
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
            // notes is the only pulled target text that is not trimmed.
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

    // Halaqoh attendance sync: pushes local sessions and items to the server,
    // then pulls remote changes and stores them locally.
    suspend fun syncHalaqohAttendance(limit: Int = 120): SyncResult {
        // Pushes pending sessions with their items, marks both synced only after the server
        // accepts them, then pulls sessions and items and upserts them as SYNCED. A pull message
        // containing "Unsupported action" is tolerated as in syncHalaqohCore.
        val remote = kbmSyncApi ?: return SyncResult(false, "Halaqoh attendance API belum dikonfigurasi")
        val activeSchoolId = schoolAccountStore?.getSchoolAccount()?.schoolId.orEmpty().trim()
        if (activeSchoolId.isBlank()) return SyncResult(false, "schoolId aktif kosong")
        val now = System.currentTimeMillis()
        val pendingSessions = halaqohDao.pendingAttendanceSessions(limit)

        if (pendingSessions.isNotEmpty()) {
            // buildList and forEach are inline, so the suspend DAO read of each session's items
            // can run inside them. Items travel nested in the session record, not as separate
            // changes.
            val changes = buildList {
                pendingSessions.forEach { session ->
                    val items = halaqohDao.attendanceItemsBySession(session.id)
                    add(
                        AttendanceDomainChange(
                            localId = session.id,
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
            if (!pushRes.ok) return SyncResult(false, pushRes.message ?: "Push absensi halaqoh gagal")
            val sessionIds = pendingSessions.map { it.id }
            halaqohDao.markAttendanceSessionsSynced(sessionIds, now)
            // Items are marked by their session ids, so every item of a pushed session is marked,
            // including items added after the push was built.
            halaqohDao.markAttendanceItemsSyncedBySession(sessionIds, now)
        }

        val pullRes = remote.pullHalaqohAttendance(since = 0L, limit = limit)
        // A tolerated failure falls through to the loop below with the response's changes.
        if (!pullRes.ok && !pullRes.message.orEmpty().contains("Unsupported action", ignoreCase = true)) {
            return SyncResult(false, pullRes.message ?: "Pull absensi halaqoh gagal")
        }

        pullRes.changes.forEach { ch ->
            val rec = ch.record
            val sessionId = (rec["id"] as? String).orEmpty().trim().ifBlank { ch.serverId.orEmpty() }
            val dateKey = (rec["dateKey"] as? String).orEmpty().trim()
            val groupId = (rec["groupId"] as? String).orEmpty().trim()
            if (sessionId.isBlank() || dateKey.isBlank() || groupId.isBlank()) return@forEach
            val mergedSession = HalaqohAttendanceSessionEntity(
                id = sessionId,
                dateKey = dateKey,
                groupId = groupId,
                groupName = (rec["groupName"] as? String).orEmpty(),
                musyrifUsername = (rec["musyrifUsername"] as? String).orEmpty(),
                notes = (rec["notes"] as? String).orEmpty(),
                syncStatus = "SYNCED",
                updatedAt = (rec["updatedAt"] as? Number)?.toLong() ?: ch.updatedAt,
                createdAt = (rec["createdAt"] as? Number)?.toLong() ?: ((rec["updatedAt"] as? Number)?.toLong() ?: ch.updatedAt)
            )
            halaqohDao.upsertAttendanceSession(mergedSession)
            // A missing or non-list items value gives no items, so local items of that session
            // stay as they are. Entries that are not maps or have no student id are skipped. Each
            // item takes its timestamps from the session record, with createdAt falling back to
            // the session's updatedAt.
            val items = (rec["items"] as? List<*>)?.mapNotNull { t ->
                val m = t as? Map<*, *> ?: return@mapNotNull null
                val studentId = (m["studentId"] as? String).orEmpty().trim()
                if (studentId.isBlank()) return@mapNotNull null
                HalaqohAttendanceItemEntity(
                    id = "${mergedSession.id}|$studentId",
                    sessionId = mergedSession.id,
                    studentId = studentId,
                    status = (m["status"] as? String).orEmpty().ifBlank { "H" },
                    note = (m["note"] as? String).orEmpty(),
                    syncStatus = "SYNCED",
                    updatedAt = (rec["updatedAt"] as? Number)?.toLong() ?: ch.updatedAt,
                    createdAt = (rec["createdAt"] as? Number)?.toLong() ?: ((rec["updatedAt"] as? Number)?.toLong() ?: ch.updatedAt)
                )
            }.orEmpty()
            if (items.isNotEmpty()) halaqohDao.upsertAttendanceItems(items)
        }
        return SyncResult(true)
    }

    suspend fun syncTahfidzSetoran(limit: Int = 200): SyncResult {
        // Tahfidz sync pushes pending setoran, marks them synced once the server accepts them,
        // then pulls and upserts setoran as SYNCED.
        val api = kbmSyncApi ?: return SyncResult(success = false, message = "Tahfidz setoran API belum dikonfigurasi")
        val schoolId = schoolAccountStore?.getSchoolAccount()?.schoolId?.trim().orEmpty()
        if (schoolId.isBlank()) return SyncResult(success = false, message = "schoolId aktif kosong")

        val now = System.currentTimeMillis()
        // The pending query is not given the school id, unlike the master option sync.
        val pending = tahfidzSetoranDao.pendingSync(limit = limit)
        if (pending.isNotEmpty()) {
            val push = api.pushTahfidzSetoran(
                AttendanceDomainPushRequest(
                    schoolId = schoolId,
                    changes = pending.map { e ->
                        AttendanceDomainChange(
                            localId = e.id,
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
            tahfidzSetoranDao.markSynced(ids = pending.map { it.id }, updatedAt = now)
        }

        val pull = api.pullTahfidzSetoran(since = 0, limit = limit)
        // Unlike the other syncs, a failed pull here returns failure even when the push succeeded,
        // and there is no "Unsupported action" tolerance.
        if (!pull.ok) return SyncResult(success = false, message = pull.message ?: "Pull setoran gagal")

        pull.changes.forEach { c ->
            val id = (c.record["id"] as? String).orEmpty().trim().ifBlank { c.serverId.orEmpty() }
            val sid = (c.record["studentId"] as? String).orEmpty().trim()
            val dk = (c.record["dateKey"] as? String).orEmpty().trim()
            val category = (c.record["category"] as? String).orEmpty().trim()
            // Records need id, student, date and category; missing numbers become 0 and missing
            // texts become empty strings.
            if (id.isBlank() || sid.isBlank() || dk.isBlank() || category.isBlank()) return@forEach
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

    /**
     * Turns master options of one type into display strings: values are trimmed, blanks dropped,
     * case-only duplicates reduced to the first in DAO order, and the rest sorted
     * case-insensitively. For example "ipa", " IPA", "Fiqih" and "" give "Fiqih", "ipa".
     */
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

    /**
     * The id lower-cases school and value, so adding "IPA" after "ipa" for the same type upserts
     * the same row and keeps the latest casing. Returns false with no write when the school id or
     * the value is blank.
     */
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
                syncStatus = "LOCAL_ONLY",
                updatedAt = now,
                createdAt = now,
            )
        )
        // The caller waits for a full master sync, push and pull. Its result is ignored, so the
        // method returns true even when that sync fails.
        syncAttendanceMasterOptions(limit = 200)
        return true
    }

    // Pushes pending KBM sessions with their attendance items, then pulls the server's KBM records
    // into the local store. A record carries the session as its activity note (kbmActivityNote),
    // the form buildKbmJournalReport reads.
    suspend fun syncKbmPendingAndPullLatest(limit: Int = 200): SyncResult {
        // The KBM sync needs the api and a non-blank active school id; a failed push returns at
        // once and skips the pull.
        val api = kbmSyncApi ?: return SyncResult(false, "KBM sync API belum dikonfigurasi")
        val schoolId = schoolAccountStore?.getSchoolAccount()?.schoolId.orEmpty().trim()
        if (schoolId.isBlank()) return SyncResult(false, "schoolId aktif kosong")

        val now = System.currentTimeMillis()
        val pending = kbmDao.pendingSessions(limit)
        if (pending.isNotEmpty()) {
            val changes = pending.map { session ->
                AttendanceDomainChange(
                    localId = session.id,
                    serverId = session.id,
                    operation = "UPSERT",
                    updatedAt = session.updatedAt,
                    record = mapOf(
                        "id" to session.id,
                        "schoolId" to schoolId,
                        "attendanceDate" to session.dateKey,
                        "activityNote" to kbmActivityNote(session),
                        "items" to kbmDao.listAttendanceBySession(session.id).map {
                            mapOf("studentId" to it.studentId, "status" to it.status, "note" to it.note)
                        },
                        "updatedAt" to session.updatedAt,
                        "createdAt" to session.createdAt
                    )
                )
            }
            val push = api.pushKbm(AttendanceDomainPushRequest(schoolId, changes))
            if (!push.ok) return SyncResult(false, push.message ?: "Push KBM gagal")
            // Sessions and their items are marked synced only after the server accepts the push.
            pending.forEach { session ->
                kbmDao.markSessionSyncStatus(session.id, "SYNCED", now)
                kbmDao.markAttendanceSyncStatusBySession(session.id, "SYNCED", now)
            }
        }

        val pull = api.pullKbm(since = 0L, limit = limit)
        // A failed pull reports success when sessions were pushed, with the pull's message or the
        // fixed text.
        if (!pull.ok) return SyncResult(pending.isNotEmpty(), pull.message ?: "Pull KBM gagal")
        pull.changes.forEach { change ->
            val record = change.record
            val id = (record["id"] as? String).orEmpty().trim().ifBlank { change.serverId.orEmpty() }
            val dateKey = (record["attendanceDate"] as? String).orEmpty().trim()
            // The note is parsed even when missing, giving blank class and subject so the check
            // below skips the record.
            val note = parseKbmActivityNote((record["activityNote"] as? String).orEmpty())
            // Records without an id, date, class or subject are not sessions and are skipped.
            if (id.isBlank() || dateKey.isBlank() || note.kelas.isBlank() || note.subject.isBlank()) return@forEach
            val updatedAt = (record["updatedAt"] as? Number)?.toLong() ?: change.updatedAt
            // A missing createdAt falls back to the record's resolved updatedAt.
            val createdAt = (record["createdAt"] as? Number)?.toLong() ?: updatedAt
            // Item ids are the session id plus the student id, so a pulled item replaces the local
            // item of the same session and student. A blank status becomes STATUS_HADIR, and every
            // item shares the session's timestamps.
            val items = (record["items"] as? List<*>).orEmpty().mapNotNull { item ->
                val row = item as? Map<*, *> ?: return@mapNotNull null
                val studentId = (row["studentId"] as? String).orEmpty().trim()
                if (studentId.isBlank()) return@mapNotNull null
                KbmAttendanceEntity(
                    id = "$id|$studentId",
                    sessionId = id,
                    studentId = studentId,
                    status = (row["status"] as? String).orEmpty().ifBlank { STATUS_HADIR },
                    note = (row["note"] as? String).orEmpty(),
                    syncStatus = "SYNCED",
                    updatedAt = updatedAt,
                    createdAt = createdAt
                )
            }
            kbmDao.upsertSessionWithItems(
                KbmSessionEntity(
                    id = id,
                    dateKey = dateKey,
                    kelas = note.kelas,
                    subject = note.subject,
                    period = note.period,
                    classroom = note.classroom,
                    materi = note.materi,
                    metode = note.metode,
                    catatanKelas = note.catatan,
                    tindakLanjut = note.tindakLanjut,
                    syncStatus = "SYNCED",
                    updatedAt = updatedAt,
                    createdAt = createdAt
                ),
                items
            )
        }
        return SyncResult(true)
    }

    // "KBM: <kelas>;<subject>#<period>@<classroom>|<materi>|<metode>|<catatan>|<tindak lanjut>"
    private fun kbmActivityNote(session: KbmSessionEntity): String =
        "$KBM_NOTE_PREFIX${session.kelas};${session.subject}#${session.period}@${session.classroom}" +
            "|${session.materi}|${session.metode}|${session.catatanKelas}|${session.tindakLanjut}"

    /**
     * The report builders compare against the four status codes case-insensitively.
     * KBM_NOTE_PREFIX is written by kbmActivityNote and stripped by parseKbmActivityNote, so
     * changing it changes what older server notes parse to.
     */
    companion object {
        private const val STATUS_HADIR = "H"
        private const val STATUS_IZIN = "I"
        private const val STATUS_SAKIT = "S"
        private const val STATUS_ALFA = "A"
        private const val KBM_NOTE_PREFIX = "KBM: "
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
     * Computed once from the three counts, for example 2 + 5 + 1 = 8. Being outside the primary
     * constructor, it is left out of equals, hashCode, toString and the component functions, and
     * copy computes it again from the new counts.
     */
    val totalChanges: Int = sessions + attendanceRecords + students
}
