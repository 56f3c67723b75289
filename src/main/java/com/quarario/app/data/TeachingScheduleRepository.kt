/*
 * Keeps a school's teaching schedule in the local DAO and sends every write to a sync client,
 * always writing locally first. Manual saves validate one draft. Imports read an aSc XML or .xlsx
 * file, merge back-to-back rows and match teachers to app users. Imported rows get ids derived
 * from their content, so importing the same lessons again overwrites them instead of duplicating
 * them. Deletion only marks copies inactive and upserts them on both sides, refresh copies remote
 * rows into the DAO, and observeBySchool is the read path.
 */
package com.quarario.app.data

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import java.util.Locale
import java.util.UUID

class TeachingScheduleRepository(
    private val context: Context,
    private val dao: TeachingScheduleDao,
) {
    /**
     * Each write path calls this after its DAO write, so if the sync call throws, the local rows
     * are already stored.
     */
    private val syncClient = TeachingScheduleSyncClient(context)

    // Deleting only deactivates, and refresh pulls inactive rows too, so the list leaves them out.
    fun observeBySchool(schoolId: String): Flow<List<TeachingScheduleEntity>> = dao.observeBySchool(schoolId.trim())
        .map { rows -> rows.filter { it.isActive } }

    /**
     * The checks run in order and the first failure throws IllegalArgumentException with its
     * message; for example "8:00" to "09:30" passes because 480 < 570 minutes, and is stored as
     * "08:00" and "09:30".
     */
    suspend fun save(
        schoolId: String,
        draft: TeachingScheduleDraft,
    ) {
        require(schoolId.isNotBlank()) { "Sekolah belum aktif." }
        require(draft.subjectName.isNotBlank()) { "Mata pelajaran wajib diisi." }
        require(draft.className.isNotBlank()) { "Kelas wajib diisi." }
        require(draft.dayOfWeek in 1..7) { "Hari tidak valid." }
        require(draft.periodStart > 0 && draft.periodEnd >= draft.periodStart) { "Jam pelajaran tidak valid." }
        // This must pass before clockMinutes runs, because clockMinutes splits on ':' and reads
        // both parts as integers.
        require(isClock(draft.startTime) && isClock(draft.endTime)) { "Waktu harus memakai format HH:mm." }
        require(draft.endTime.clockMinutes() > draft.startTime.clockMinutes()) { "Waktu selesai harus setelah waktu mulai." }
        val now = System.currentTimeMillis()
        // A blank draft id means a new row with a random UUID and source MANUAL; a non-blank id is
        // kept, so upsert replaces that row and source becomes MANUAL_EDIT.
        val entity = TeachingScheduleEntity(
            id = draft.id.trim().ifBlank { UUID.randomUUID().toString() },
            schoolId = schoolId.trim(),
            teacherUsername = draft.teacherUsername.trim().lowercase(Locale.ROOT),
            teacherName = draft.teacherName.trim(),
            dayOfWeek = draft.dayOfWeek,
            periodStart = draft.periodStart,
            periodEnd = draft.periodEnd,
            startTime = draft.startTime.normalizeClock(),
            endTime = draft.endTime.normalizeClock(),
            subjectName = draft.subjectName.trim(),
            className = draft.className.trim(),
            classroom = draft.classroom.trim(),
            groupName = draft.groupName.trim(),
            academicYear = draft.academicYear.trim(),
            semester = draft.semester.trim(),
            source = if (draft.id.isBlank()) "MANUAL" else "MANUAL_EDIT",
            isActive = true,
            createdAt = now,
            updatedAt = now,
        )
        dao.upsert(entity)
        syncClient.upsert(listOf(entity))
    }

    /**
     * An unknown id returns quietly; a found row goes through deleteMany so single and bulk
     * deletes share one filter and sync path.
     */
    suspend fun delete(schoolId: String, id: String) {
        val cleanSchoolId = schoolId.trim()
        val cleanId = id.trim()
        val schedule = dao.findById(cleanSchoolId, cleanId) ?: return
        deleteMany(cleanSchoolId, listOf(schedule))
    }

    /**
     * Keeps only active items whose schoolId equals the given one ignoring case, then keeps the
     * first item for each id; for example, three items where one is inactive and the other two
     * share an id give a result of 1.
     */
    suspend fun deleteMany(schoolId: String, items: List<TeachingScheduleEntity>): Int {
        val cleanSchoolId = schoolId.trim()
        require(cleanSchoolId.isNotBlank()) { "Sekolah belum aktif." }
        val now = System.currentTimeMillis()
        val deactivated = items
            .filter { it.schoolId.equals(cleanSchoolId, ignoreCase = true) && it.isActive }
            .distinctBy { it.id }
            .map { it.copy(isActive = false, updatedAt = now) }
        // Nothing to change means neither the DAO nor the sync client is called.
        if (deactivated.isEmpty()) return 0
        dao.upsertAll(deactivated)
        syncClient.upsert(deactivated)
        return deactivated.size
    }

    /**
     * A null remote list returns false and leaves local rows as they are; otherwise every remote
     * row, inactive ones included, is upserted, and rows missing remotely stay local.
     */
    suspend fun refresh(schoolId: String): Boolean {
        val remote = syncClient.list(schoolId.trim()) ?: return false
        dao.upsertAll(remote)
        return true
    }

    suspend fun import(
        schoolId: String,
        uri: Uri,
        displayName: String,
        users: List<AppUserRecord>,
        academicYear: String,
        semester: String,
    ): TeachingScheduleImportSummary {
        require(schoolId.isNotBlank()) { "Sekolah belum aktif." }
        // The text after the last dot, lowercased; a name with no dot gives an empty extension and
        // falls to the error branch.
        val extension = displayName.substringAfterLast('.', "").lowercase(Locale.ROOT)
        val imported = when (extension) {
            "xml" -> TeachingScheduleImporter.readAscXml(context, uri)
            "xlsx" -> TeachingScheduleImporter.readXlsx(context, uri)
            else -> throw IllegalArgumentException("Gunakan file XML aSc atau Excel .xlsx.")
        }.mergeConsecutiveRows()
        // Checked after merging, so an unreadable file fails before any write.
        require(imported.isNotEmpty()) { "Tidak ada jadwal yang dapat dibaca dari file." }
        val now = System.currentTimeMillis()
        var teacherMismatch = 0
        var skipped = 0
        // Rows missing a subject or class, or with a day outside 1..7, count as skipped; rows with
        // no matched user are still kept, with a blank username and the file's teacher name, and
        // count as mismatches.
        val mapped = imported.mapNotNull { item ->
            if (item.subjectName.isBlank() || item.className.isBlank() || item.dayOfWeek !in 1..7) {
                skipped++
                return@mapNotNull null
            }
            val user = matchUser(item.teacherName, item.teacherShort, users)
            if (user == null) teacherMismatch++
            val stableId = "import-" + UUID.nameUUIDFromBytes(
                listOf(
                    schoolId,
                    item.dayOfWeek,
                    item.periodStart,
                    item.className,
                    item.subjectName,
                    user?.username.orEmpty(),
                    item.teacherName,
                    item.groupName,
                    item.classroom,
                ).joinToString("|").lowercase(Locale.ROOT).toByteArray(Charsets.UTF_8)
            ).toString()
            // The id is a name-based UUID over school, day, first period, class, subject, matched
            // username, teacher name, group and classroom, joined by '|' and lowercased. Year,
            // semester and times are left out, so a re-import replaces the same rows. Times are
            // copied as read, without the format checks that save applies.
            TeachingScheduleEntity(
                id = stableId,
                schoolId = schoolId.trim(),
                teacherUsername = user?.username?.trim()?.lowercase(Locale.ROOT).orEmpty(),
                teacherName = user?.fullName?.trim().orEmpty().ifBlank { item.teacherName.trim() },
                dayOfWeek = item.dayOfWeek,
                periodStart = item.periodStart,
                periodEnd = item.periodEnd.coerceAtLeast(item.periodStart),
                startTime = item.startTime,
                endTime = item.endTime,
                subjectName = item.subjectName.trim(),
                className = item.className.trim(),
                classroom = item.classroom.trim(),
                groupName = item.groupName.trim(),
                academicYear = academicYear.trim(),
                semester = semester.trim(),
                source = extension.uppercase(Locale.ROOT),
                isActive = true,
                createdAt = now,
                updatedAt = now,
            )
        }
        // The summary reports rows written, teacher mismatches, skipped rows and the uppercased
        // extension.
        dao.upsertAll(mapped)
        syncClient.upsert(mapped)
        return TeachingScheduleImportSummary(mapped.size, teacherMismatch, skipped, extension.uppercase(Locale.ROOT))
    }

    /**
     * The first pass matches the short code against username or full name, and the second matches
     * the full name against the user's full name; blank input never matches, and the first user in
     * list order wins.
     */
    private fun matchUser(teacherName: String, teacherShort: String, users: List<AppUserRecord>): AppUserRecord? {
        val short = teacherShort.normalizePerson()
        val full = teacherName.normalizePerson()
        return users.firstOrNull { user ->
            val username = user.username.normalizePerson()
            val fullName = user.fullName.normalizePerson()
            short.isNotBlank() && (short == username || short == fullName)
        } ?: users.firstOrNull { user ->
            user.fullName.normalizePerson() == full && full.isNotBlank()
        }
    }

    /**
     * Applied to both sides of every matchUser comparison, so the values are compared in the same
     * form.
     */
    private fun String.normalizePerson(): String = lowercase(Locale.ROOT)
        .replace(Regex(""), " ")
        .replace(Regex(""), " ")
        .replace(Regex(""), "")

    /**
     * Sorting by day, teacher, class and subject, then first period, places consecutive periods of
     * one lesson next to each other.
     */
    private fun List<ImportedTeachingSchedule>.mergeConsecutiveRows(): List<ImportedTeachingSchedule> {
        val output = mutableListOf<ImportedTeachingSchedule>()
        val sorted = sortedWith(
            compareBy(
                ImportedTeachingSchedule::dayOfWeek,
                { it.teacherName.lowercase(Locale.ROOT) },
                { it.className.lowercase(Locale.ROOT) },
                { it.subjectName.lowercase(Locale.ROOT) },
                ImportedTeachingSchedule::periodStart,
            )
        )
        sorted.forEach { row ->
            val previous = output.lastOrNull()
            // For example, period 1 at 07:00–07:45 and period 2 at 07:45–08:30, with the same
            // teacher, class, subject, room and group, merge into periods 1–2 at 07:00–08:30. A
            // missing period or a time gap keeps them separate.
            if (
                previous != null &&
                previous.dayOfWeek == row.dayOfWeek &&
                previous.teacherName.equals(row.teacherName, ignoreCase = true) &&
                previous.teacherShort.equals(row.teacherShort, ignoreCase = true) &&
                previous.className.equals(row.className, ignoreCase = true) &&
                previous.subjectName.equals(row.subjectName, ignoreCase = true) &&
                previous.classroom.equals(row.classroom, ignoreCase = true) &&
                previous.groupName.equals(row.groupName, ignoreCase = true) &&
                previous.periodEnd + 1 == row.periodStart &&
                previous.endTime == row.startTime
            ) {
                // Each row is compared with the last output row, so a run of three or more
                // consecutive periods collapses into one row.
                output[output.lastIndex] = previous.copy(
                    periodEnd = row.periodEnd,
                    endTime = row.endTime,
                )
            } else {
                output += row
            }
        }
        return output
    }

    private fun isClock(value: String): Boolean = value.trim().matches(Regex("\\d{1,2}:\\d{2}"))
    /**
     * Pads each part to two digits, so "7:5" would become "07:05"; callers run isClock first.
     */
    private fun String.normalizeClock(): String = trim().split(':').let { "%02d:%02d".format(Locale.US, it[0].toInt(), it[1].toInt()) }
    private fun String.clockMinutes(): Int = trim().split(':').let { it[0].toInt() * 60 + it[1].toInt() }
}
