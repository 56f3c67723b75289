package com.quarario.app.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

class AttendanceStudentRepository(
    private val attendanceDao: AttendanceStudentDao,
    private val studentDao: StudentDao,
    private val kbmDao: KbmDao,
    private val kbmSyncApi: AttendanceMultiDomainSyncApi? = null
) {
    private companion object

    suspend fun buildStudentAttendanceReport(limit: Int): List<StudentAttendanceReportItem> {
        val rows = attendanceDao.listAll()
        val students = studentDao.observeAllActiveOnce().associateBy { idOfStudent(it) }
        return rows.groupBy { it.studentId.trim() }
            .map { (studentId, studentRows) ->
                val student = students[studentId]
                StudentAttendanceReportItem(
                    studentId = studentId,
                    studentName = student?.nama ?: studentId,
                    classOrGroup = student?.rombel?.trim().orEmpty().ifBlank { studentRows.lastOrNull()?.kelas.orEmpty() },
                    totalDays = studentRows.size,
                    withPermission = studentRows.count { it.status.equals("", ignoreCase = true) },
                    sick = studentRows.count { it.status.equals("", ignoreCase = true) },
                    excused = studentRows.count { it.status.equals("", ignoreCase = true) },
                    skipped = studentRows.count { it.status.equals("", ignoreCase = true) }
                )
            }
            .sortedByDescending { it.absentCount }
            .take(limit)
    }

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
        if (!includeServerTeacherData) {
            return localRows.sortedWith(
                compareByDescending<KbmJournalReportItem> { it.dateKey }
                    .thenBy { it.kelas.lowercase() }
            )
        }
        val api = kbmSyncApi ?: return localRows
        val response = runCatching { api.pullKbm(sinceVersion = 0L, pageSize = limit) }.getOrNull()
        if (response == null || !response.ok) return localRows
        val serverRows = response.changes.mapNotNull { change ->
            val record = change.record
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
        return (localRows + serverRows)
            .distinctBy { "${it.dateKey}|${it.kelas}|${it.subject}|${it.period}|${it.classroom}|${it.teacherUsername}|${it.materi}" }
            .sortedWith(
                compareByDescending<KbmJournalReportItem> { it.dateKey }
                    .thenBy { it.kelas.lowercase() }
                    .thenBy { it.period }
            )
    }

    private fun idOfStudent(student: StudentEntity): String {
        val serverId = student.serverId?.trim()
        if (!serverId.isNullOrBlank()) return serverId
        val mongoId = student.id?.trim()
        if (!mongoId.isNullOrBlank()) return mongoId
        return student.localId.toString()
    }

    // Splits a server activity note into class, subject, period, room and journal fields.
    private fun parseKbmActivityNote(raw: String): ParsedKbmNote {
        val parts = raw.removePrefix("").trim().split(*charArrayOf())
        val header = parts.firstOrNull().orEmpty().split(*charArrayOf())
        val kelas = header.getOrNull(0).orEmpty().trim()
        val slot = header.getOrNull(1).orEmpty()
        val metaPart = slot.substringBefore("@")
        val classroom = slot.substringAfter("@", "").trim()
        val tokens = metaPart.split(*charArrayOf())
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

    fun getAttendanceSummaryByClassAndDate(kelas: String, dateKey: String): Flow<StudentAttendanceSummary> {
        val normalizedKelas = kelas.trim()
        val normalizedDate = dateKey.trim()
        return combine(
            attendanceDao.countByStatus(normalizedKelas, normalizedDate, ""),
            attendanceDao.countByStatus(normalizedKelas, normalizedDate, ""),
            attendanceDao.countByStatus(normalizedKelas, normalizedDate, ""),
            attendanceDao.countByStatus(normalizedKelas, normalizedDate, "")
        ) { present, absent, permission, sick ->
            StudentAttendanceSummary(
                kelas = normalizedKelas,
                dateKey = normalizedDate,
                totalPresent = present,
                totalAbsent = absent,
                totalPermission = permission,
                totalSick = sick
            )
        }
    }

    suspend fun getKbmSession(dateKey: String, kelas: String, subject: String, period: Int): KbmSessionEntity? {
        return kbmDao.findSession(dateKey.trim(), kelas.trim(), subject.trim(), period)
    }

    suspend fun getKbmAttendanceBySession(sessionId: String): List<KbmAttendanceEntity> {
        return kbmDao.listAttendanceBySession(sessionId.trim())
    }

    suspend fun upsertSessionAndItems(session: KbmSessionEntity, items: List<KbmAttendanceEntity>) {
        kbmDao.upsertSessionWithItems(session, items)
    }
}
