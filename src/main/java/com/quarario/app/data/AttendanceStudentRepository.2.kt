package com.quarario.app.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map

class AttendanceStudentRepository(
    private val db: AppDatabase,
    private val attendanceDao: AttendanceStudentDao = db.attendanceStudentDao(),
    private val studentDao: StudentDao = db.studentDao(),
    internal val halaqohDao: HalaqohDao = db.halaqohDao(),
    private val tahfidzSetoranDao: TahfidzSetoranDao = db.tahfidzSetoranDao(),
) {
    suspend fun saveHalaqohAttendance(
        dateKey: String,
        groupId: String,
        groupName: String,
        musyrifUsername: String,
        notes: String,
        items: List<HalaqohAttendanceItemInput>,
    ): Boolean {
        if (dateKey.isBlank()) return false
        if (groupId.isBlank()) return false

        val now = System.currentTimeMillis()
        // One session per group and date: saving again for the same pair replaces that session.
        // Blank input returns false above, before anything is written.
        val attendanceId = "$groupId|$dateKey"
        halaqohDao.upsertAttendanceSession(
            HalaqohAttendanceSessionEntity(
                attendanceId = attendanceId,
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
        // Item ids append the student id to the session id, so re-saving replaces each listed
        // student's row instead of adding a second one.
        halaqohDao.upsertAttendanceItems(
            items.map { item ->
                HalaqohAttendanceItemEntity(
                    itemId = "$attendanceId|${item.studentId}",
                    attendanceId = attendanceId,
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

    suspend fun saveTahfidzSetoran(input: TahfidzSetoranInput): Boolean {
        // Only these three fields are required. Any other field may be blank.
        if (input.studentId.isBlank() || input.dateKey.isBlank() || input.category.isBlank()) return false
        val now = System.currentTimeMillis()
        // The save time is part of the id, so every call adds a new record, even for the same
        // student, date and category. Two calls in the same millisecond would share an id, and the
        // later one would replace the earlier.
        val id = "setoran|${input.studentId.trim()}|${input.dateKey.trim()}|${input.category.trim()}|$now"
        tahfidzSetoranDao.upsert(
            TahfidzSetoranEntity(
                setoranId = id,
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
                notes = input.note.trim(),
                recommendation = input.followUp.trim(),
                syncStatus = "PENDING",
                createdAt = now,
                updatedAt = now,
            ),
        )
        return true
    }

    fun observeAvailableClasses(): Flow<List<String>> {
        val fromStudents = studentDao.observeAllActive()
        val fromMasters = observeMasterOptionsByType("CLASS")
        // Re-emits whenever either source changes. Student classes are de-duplicated
        // case-insensitively, keeping the first spelling seen.
        return combine(fromStudents, fromMasters) { students, options ->
            val classesFromStudents = students
                .map { it.rombel.orEmpty().trim() }
                .filter { it.isNotBlank() }
                .distinctBy { it.lowercase() }
            ClassSubjectCatalogModels.mergeOptions(classesFromStudents, options)
        }
    }

    fun observeAvailableSubjects(): Flow<List<String>> {
        val defaultSubjects = listOf("Fiqih", "Aqidah", "Bahasa Arab", "Matematika", "IPA", "IPS", "Tahfidz")
        return observeMasterOptionsByType("SUBJECT").map {
            ClassSubjectCatalogModels.mergeOptions(defaultSubjects, it)
        }
    }

    fun observeAvailableClassrooms(): Flow<List<String>> = observeMasterOptionsByType("CLASSROOM").map {
        ClassSubjectCatalogModels.mergeOptions(it)
    }

    fun getStudentsByClass(kelas: String): Flow<List<StudentEntity>> {
        val targetClass = kelas.trim()
        // A blank class returns every active student. Otherwise the match ignores case and
        // surrounding spaces, and a null rombel never matches.
        return if (targetClass.isBlank()) {
            studentDao.observeAllActive()
        } else {
            studentDao.observeAllActive().map { list ->
                list.filter { (it.rombel ?: "").trim().equals(targetClass, ignoreCase = true) }
            }
        }
    }

    suspend fun getStudentsByClassOnce(kelas: String): List<StudentEntity> {
        val targetClass = kelas.trim()
        val all = studentDao.observeAllActiveOnce()
        if (targetClass.isBlank()) return all
        return all.filter { (it.rombel ?: "").trim().equals(targetClass, ignoreCase = true) }
    }

    suspend fun addManualClassOption(value: String): Boolean = addManualMasterOption("CLASS", value)

    suspend fun addManualSubjectOption(value: String): Boolean = addManualMasterOption("SUBJECT", value)

    suspend fun addManualClassroomOption(value: String): Boolean = addManualMasterOption("CLASSROOM", value)

    fun getAttendanceByClassAndDate(kelas: String, dateKey: String): Flow<List<AttendanceStudentEntity>> {
        return attendanceDao.getAttendanceByClassAndDate(kelas.trim(), dateKey.trim())
    }

    suspend fun saveStudentAttendanceStatus(
        studentId: String,
        kelas: String,
        dateKey: String,
        status: String,
        note: String?,
    ) {
        val normalizedStatus = status.trim().uppercase()
        val now = System.currentTimeMillis()
        // The key is student and date only, not class. Saving the same student and date under
        // another class replaces the earlier row.
        val attendanceId = "${studentId.trim()}|${dateKey.trim()}"
        attendanceDao.insertOrUpdate(
            AttendanceStudentEntity(
                attendanceId = attendanceId,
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

}
