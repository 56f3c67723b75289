/*
 * Exercises AttendanceStudentRepository on in-memory Room databases for daily class attendance,
 * class, subject and classroom options, KBM sessions with their journal, and halaqoh groups with
 * attendance and tahfidz setoran. Each test seeds rows through a DAO or the repository, then reads
 * them back from the first emission of the observing flows or from the report builders. The
 * helpers at the end build KBM sessions, KBM items and a setoran input with fixed values that the
 * tests compare field by field.
 */
package com.quarario.app.data

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** One device's database, in memory. */
internal fun memoryAppDatabase(context: Context) = AppDatabase(
    Room.inMemoryDatabaseBuilder(context, AttendanceStudentDatabase::class.java).build(),
    Room.inMemoryDatabaseBuilder(context, StudentLocalDatabase::class.java).build()
)

@RunWith(RobolectricTestRunner::class)
class AttendanceStudentRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val db = memoryAppDatabase(context)
    private val schoolAccountStore = SchoolAccountStore(context)
    // The repository and the tests share one SchoolAccountStore, so a school account saved inside
    // a test reaches the repository.
    private val repository = AttendanceStudentRepository(db, schoolAccountStore = schoolAccountStore)

    @Test
    fun dailyClassAttendanceReadsBackAndCountsInTheReports() = runBlocking {
        listOf("Ahmad", "Budi", "Citra", "Dewi", "Eka", "Fajar").forEachIndexed { index, name ->
            db.studentDao().upsert(StudentEntity(nama = name, serverId = "s${index + 1}", rombel = "7A"))
        }
        // Each status string is split on spaces, and its n-th token goes to student s(n). For
        // 2025-01-06 that gives s1 "h", s2 and s3 "H", s4 and s5 "S" and s6 "I". 2025-01-07 marks
        // s1 to s4 "A", and 2025-01-08 marks only s1. The class is passed as " 7A " but is read
        // back under "7A".
        listOf("2025-01-06" to "h H H S S I", "2025-01-07" to "A A A A", "2025-01-08" to "A").forEach { (date, statuses) ->
            statuses.split(' ').forEachIndexed { index, status ->
                repository.saveStudentAttendanceStatus("s${index + 1}", " 7A ", date, status, " ")
            }
        }

        val day = repository.getAttendanceByClassAndDate("7A", "2025-01-06").first()
        // The lowercase "h" saved for s1 reads back as "H".
        assertEquals(listOf("H", "H", "H", "S", "S", "I"), day.map { it.status })
        assertEquals(listOf(ClassAttendanceReportItem("7A", 11, 3, 2, 1, 5)), repository.buildClassAttendanceReport())
        assertEquals(
            StudentAttendanceSummary("7A", "2025-01-06", hadir = 3, sakit = 2, izin = 1, alfa = 0),
            repository.getAttendanceSummaryByClassAndDate("7A", "2025-01-06").first()
        )
        // s1 has three records (h, A, A), so one hadir and two alfa. No other student has as many
        // records, and with limit 1 only s1's row comes back.
        assertEquals(listOf(StudentAttendanceReportItem("s1", "Ahmad", "7A", 3, 1, 0, 0, 2)), repository.buildStudentAttendanceReport(limit = 1))
    }

    @Test
    fun classSubjectAndClassroomOptionsTakeManualAdditions() = runBlocking {
        schoolAccountStore.saveSchoolAccount(SchoolAccount(schoolId = "SCH-OPTIONS", keyId = "k1"))
        db.studentDao().upsert(StudentEntity(nama = "Ahmad", rombel = "7B"))
        db.studentDao().upsert(StudentEntity(nama = "Budi", rombel = " 7a "))
        assertTrue(repository.addManualClassOption(" 8C "))
        assertTrue(repository.addManualClassOption("7A"))
        assertTrue(repository.addManualSubjectOption("Sejarah"))
        assertTrue(repository.addManualSubjectOption("fiqih"))
        assertTrue(repository.addManualClassroomOption("Lab IPA"))

        // The student's " 7a " is trimmed, and the manual "7A" merges into it while keeping the
        // student's spelling. The list is ordered regardless of case, which is why "7a" comes
        // before "7B".
        assertEquals(listOf("7a", "7B", "8C"), repository.observeAvailableClasses().first())
        // The manual "fiqih" collapses into "Fiqih", and "Sejarah" joins subjects this test never
        // adds, all in alphabetical order.
        assertEquals(
            listOf("Aqidah", "Bahasa Arab", "Fiqih", "IPA", "IPS", "Matematika", "Sejarah", "Tahfidz"),
            repository.observeAvailableSubjects().first()
        )
        assertEquals(listOf("Lab IPA"), repository.observeAvailableClassrooms().first())
    }

    @Test
    fun kbmSessionWithItemsReadsBackAndMakesTheJournal() = runBlocking {
        val monday = kbmSession("kbm-1", "2025-01-06", period = 2, materi = "Wudhu")
        repository.upsertSessionAndItems(monday, listOf(kbmItem("kbm-1", "s1", "H"), kbmItem("kbm-1", "s2", "S")))
        repository.upsertSessionAndItems(kbmSession("kbm-2", "2025-01-07", period = 1, materi = "Tayamum"), emptyList())

        // A date with spaces around it still finds the session stored under "2025-01-06".
        assertEquals(monday, repository.getKbmSession(" 2025-01-06 ", "7A", "Fiqih", 2))
        assertEquals(listOf("H", "S"), repository.getKbmAttendanceBySession("kbm-1").map { it.status })
        val journal = repository.buildKbmJournalReport(includeServerTeacherData = false)
        // The journal lists the newer date first, and kbm-2 appears even though it has no
        // attendance items.
        assertEquals(listOf("2025-01-07" to "Tayamum", "2025-01-06" to "Wudhu"), journal.map { it.dateKey to it.materi })
        assertEquals("Praktik", journal.last().metode)
    }

    @Test
    fun halaqohGroupAttendanceAndTahfidzSetoran() = runBlocking {
        schoolAccountStore.saveSchoolAccount(SchoolAccount(schoolId = "SCH-HALAQOH", keyId = "k1"))
        assertTrue(
            repository.saveHalaqohGroup(
                " Umar ", "Juz 30", "ust.ali", "Ali", listOf("s1", "s2", "s1"), mapOf("s1" to "Ahmad"),
                "JUZ", "30", "Semester 1", ""
            )
        )
        val group = repository.observeHalaqohGroups().first().single()
        // The name is trimmed, and the id joins the lowercased school id and the lowercased name
        // with "|". The group starts PENDING, and its member count is 2 because the repeated s1 is
        // kept only once.
        assertEquals(HalaqohGroupUi("sch-halaqoh|umar", "Umar", "ust.ali", "Ali", "Juz 30", "PENDING", "JUZ", "30", "Semester 1", 2), group)
        // s2 has no entry in the name map, so its id stands in as its name.
        assertEquals(listOf(HalaqohMemberUi("s1", "Ahmad"), HalaqohMemberUi("s2", "s2")), repository.getHalaqohMembersByGroup(group.id))

        val items = listOf(HalaqohAttendanceItemInput("s1", "H", ""), HalaqohAttendanceItemInput("s2", "", "Terlambat"))
        assertTrue(repository.saveHalaqohAttendance("2025-01-06", group.id, group.name, "ust.ali", "", items))
        val session = repository.observeHalaqohAttendanceSessions().first().single()
        assertEquals("sch-halaqoh|umar|2025-01-06", session.id)
        // The session id is the group id and the date joined by "|". s2's empty status is stored
        // as "H".
        assertEquals(listOf("H", "H"), repository.halaqohDao.attendanceItemsBySession(session.id).map { it.status })

        assertTrue(repository.saveTahfidzSetoran(setoran(group.id)))
        val saved = repository.observeTahfidzSetoran().first().single()
        assertEquals(listOf("An-Naba", "Lancar", "Lanjut ke An-Naziat"), listOf(saved.surah, saved.note, saved.followUp))
    }
}

/**
 * Builds a 7A Fiqih session in room R1 with fixed method, notes, PENDING sync status and
 * timestamps of 1, so a read-back session can be compared with equals.
 */
internal fun kbmSession(id: String, dateKey: String, period: Int, materi: String) = KbmSessionEntity(
    id = id, dateKey = dateKey, kelas = "7A", subject = "Fiqih", period = period, classroom = "R1", materi = materi,
    metode = "Praktik", catatanKelas = "Tertib", tindakLanjut = "Hafalan doa", syncStatus = "PENDING", updatedAt = 1L, createdAt = 1L
)

/**
 * The item id joins the session id and student id with "|", and every other field is fixed.
 */
internal fun kbmItem(sessionId: String, studentId: String, status: String) = KbmAttendanceEntity(
    "$sessionId|$studentId", sessionId, studentId, status, "", "PENDING", 1L, 1L
)

/**
 * A setoran for s1 (Ahmad) in the given group on 2025-01-06, whose surah, note and follow-up the
 * halaqoh test reads back.
 */
internal fun setoran(groupId: String) = TahfidzSetoranInput(
    "2025-01-06", "s1", "Ahmad", groupId, "ust.ali", "ZIYADAH", "An-Naba", 1, 10, 582, 582, "A", 90, "Lancar", "Lanjut ke An-Naziat"
)
