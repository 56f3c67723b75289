/*
 * Exercises TeachingScheduleViewModel, built through its factory over a
 * TeachingScheduleRepository, for manual entries, time validation, refresh from the server and
 * file import. The view model works asynchronously, so every action is followed by awaitState.
 * awaitState drains the main looper and polls uiState until a condition holds, or fails after
 * about ten seconds. Most tests use a fresh in-memory Room DAO, and one test uses the shared
 * TeachingScheduleDatabase instance. The stub backend is started before each test. The refresh
 * test shows that entries a second repository saves or deletes reach another view model through
 * that backend.
 */
package com.quarario.app.data

import android.content.Context
import android.net.Uri
import android.os.Looper
import androidx.lifecycle.viewModelScope
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.quarario.app.ui.TeachingScheduleUiState
import com.quarario.app.ui.TeachingScheduleViewModel
import com.quarario.app.ui.TeachingScheduleViewModelFactory
import com.quarario.stub.StubBackend
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TeachingScheduleRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun startBackend() = StubBackend.ensureStarted()

    @Test
    fun savesListsAndDeletesManualEntries() {
        // This test alone uses the shared database instance rather than an in-memory DAO.
        val vm = viewModel(TeachingScheduleDatabase.getInstance(context).teachingScheduleDao())
        // configure runs before any save and supplies the school id, the username and whether all
        // users' schedules are shown.
        vm.configure("sekolah-manual", "admin", allowViewAll = true, schoolUsers = emptyList())
        // done counts the save callbacks, so the wait below needs all three callbacks and not only
        // three rows.
        var done = 0
        // The start "7:00" is padded to "07:00"; the two drafts given no start are also expected
        // back at 07:00.
        vm.save(TeachingScheduleDraft(subjectName = "Matematika", className = "7A", startTime = "7:00")) { done++ }
        vm.save(TeachingScheduleDraft(dayOfWeek = 2, subjectName = "IPA", className = "7A")) { done++ }
        vm.save(TeachingScheduleDraft(dayOfWeek = 3, subjectName = "IPS", className = "7B")) { done++ }
        val saved = vm.awaitState { done == 3 && it.schedules.size == 3 }.schedules
        assertEquals(listOf("07:00", "07:00", "07:00"), saved.map { it.startTime })
        // Entries made by hand are marked with source MANUAL.
        assertEquals("MANUAL", saved.first().source)

        vm.delete(saved.first())
        // The wait needs both the list of two and the deletion message.
        assertEquals(listOf("IPA", "IPS"), vm.awaitState { it.schedules.size == 2 && it.message == "Jadwal dihapus." }.schedules.map { it.subjectName })
        vm.deleteMany(saved.drop(1), "kelas 7")
        // The label passed to deleteMany is put into the message after the count: 2 entries and
        // "kelas 7" give this text. The wait also needs isBusy to be false.
        assertEquals("2 jadwal kelas 7 berhasil dihapus.", vm.awaitState { it.schedules.isEmpty() && !it.isBusy }.message)
    }

    @Test
    fun saveRejectsTimesOutsideHhMm() {
        val vm = viewModel(memoryDao())
        vm.configure("sekolah-waktu", "admin", allowViewAll = true, schoolUsers = emptyList())
        vm.save(TeachingScheduleDraft(subjectName = "IPA", className = "7A", startTime = "7.00"))
        // A dot separator is refused: times must be HH:mm.
        assertEquals("Waktu harus memakai format HH:mm.", vm.awaitState { it.message != null }.message)
        // Resetting the message to null keeps the next wait from matching the old message.
        vm.clearMessage()
        vm.save(TeachingScheduleDraft(subjectName = "IPA", className = "7A", startTime = "08:00", endTime = "07:30"))
        // An end time before the start time is refused, since 07:30 is earlier than 08:00.
        assertEquals("Waktu selesai harus setelah waktu mulai.", vm.awaitState { it.message != null }.message)
    }

    @Test
    fun refreshBringsEntriesAnotherDeviceStoredAndDeleted() {
        // A second repository over its own DAO stands for another device, and its saves go to the
        // stub server.
        val otherDevice = TeachingScheduleRepository(context, memoryDao())
        runBlocking { otherDevice.save("sekolah-sync", TeachingScheduleDraft(subjectName = "Fiqih", className = "9A")) }
        runBlocking { otherDevice.save("sekolah-sync", TeachingScheduleDraft(subjectName = "Hadits", className = "9B")) }

        val vm = viewModel(memoryDao())
        vm.configure("sekolah-sync", "admin", allowViewAll = true, schoolUsers = emptyList())
        vm.refreshFromServer("sekolah-sync")
        // The view model's own DAO starts empty, so both entries come from the server.
        val arrived = vm.awaitState { it.schedules.size == 2 }.schedules
        assertEquals(listOf("Fiqih", "Hadits"), arrived.map { it.subjectName }.sorted())

        // Deleting on the other device also removes Fiqih here on the next refresh; the refresh
        // does not only add entries.
        runBlocking { otherDevice.deleteMany("sekolah-sync", arrived.filter { it.subjectName == "Fiqih" }) }
        vm.refreshFromServer("sekolah-sync")
        assertEquals("Hadits", vm.awaitState { it.schedules.size == 1 }.schedules.single().subjectName)
    }

    @Test
    fun importsAscXmlAndXlsxMatchingTeachersToUsers() {
        val vm = viewModel(memoryDao())
        // Imported teacher names are matched against this user list.
        vm.configure("sekolah-impor", "admin", allowViewAll = true, schoolUsers = listOf(user("budi", "Budi Santoso"), user("siti", "Siti Aminah")))

        vm.importFile(file("asc.xml", ASC_XML.toByteArray()), "asc.xml", "2025/2026", "Ganjil")
        val xml = vm.awaitState { it.importSummary != null && it.schedules.size == 3 }
        // The counts 3, 1 and 1 fit three entries, one teacher matching no user, and one lesson
        // skipped.
        assertEquals(TeachingScheduleImportSummary(3, 1, 1, "XML"), xml.importSummary)
        val merged = xml.schedules.first { it.teacherUsername == "budi" }
        // "Budi S." in the file is matched to username budi although that is not the user's full
        // name. Periods 1 and 2 merge, taking 7:00 from period 1, 8:20 from period 2, and the room
        // of classroom R1.
        assertEquals(listOf(1, 2, "07:00", "08:20", "R. 101"), listOf(merged.periodStart, merged.periodEnd, merged.startTime, merged.endTime, merged.classroom))
        // Siti's lesson, the only one for class 7B, is matched to the user whose full name is
        // exactly "Siti Aminah".
        assertEquals("siti", xml.schedules.first { it.className == "7B" }.teacherUsername)

        vm.clearMessage()
        val sheet = listOf(
            listOf("Hari", "Jam Ke", "Mapel", "Guru", "Kelas", "Mulai", "Selesai"),
            listOf("Senin", "1", "Fisika", "siti aminah", "8A", "07.00", "07.40"),
            listOf("", "2", "Fisika", "siti aminah", "8A", "07.40", "08.20"),
            listOf("Selasa", "1", "Kimia", "Tamu", "8B")
        )
        vm.importFile(file("jadwal.xlsx", xlsx(sheet)), "jadwal.xlsx", "2025/2026", "Ganjil")
        // Three rows yield 2 entries, so the two Fisika periods become one; Tamu is the one
        // unmatched teacher, and no row is skipped.
        assertEquals(TeachingScheduleImportSummary(2, 1, 0, "XLSX"), vm.awaitState { it.importSummary != null }.importSummary)

        vm.clearMessage()
        vm.importFile(file("jadwal.csv", ByteArray(1)), "jadwal.csv", "2025/2026", "Ganjil")
        // A .csv file is refused with a message that names the accepted formats.
        assertEquals("Gunakan file XML aSc atau Excel .xlsx.", vm.awaitState { it.message != null }.message)
    }

    @Test
    fun xlsxWithoutAClassColumnReadsExcelTimesAndAPeriodRangesStart() {
        val vm = viewModel(memoryDao())
        vm.configure("sekolah-impor-waktu", "admin", allowViewAll = true, schoolUsers = listOf(user("siti", "Siti Aminah")))
        // Excel keeps a time as a fraction of a day; the cells that no header names are the classes.
        val sheet = listOf(
            listOf("Hari", "Jam Ke", "Guru", "Mulai", "Selesai", ""),
            listOf("Rabu", "1-2", "siti aminah", "0.3125", "0.3402777", "9A")
        )
        vm.importFile(file("jadwal-waktu.xlsx", xlsx(sheet)), "jadwal-waktu.xlsx", "2025/2026", "Ganjil")
        val imported = vm.awaitState { it.importSummary != null && it.schedules.isNotEmpty() }.schedules
        // "1-2" gives periodStart 1. For the times, 0.3125 × 24 h = 7.5 h gives 07:30, and
        // 0.3402777 × 24 h ≈ 8.167 h gives 08:10. The untitled last column supplies class 9A.
        assertEquals(listOf(listOf(1, "07:30", "08:10", "9A")), imported.map { listOf(it.periodStart, it.startTime, it.endTime, it.className) })
    }

    /**
     * Each call builds a new in-memory database, so DAOs from separate calls never share rows.
     */
    private fun memoryDao() = Room.inMemoryDatabaseBuilder(context, TeachingScheduleDatabase::class.java).build().teachingScheduleDao()

    /** The view model as the screen gets it, with one collector keeping its state flowing. */
    private fun viewModel(dao: TeachingScheduleDao): TeachingScheduleViewModel =
        TeachingScheduleViewModelFactory(TeachingScheduleRepository(context, dao))
            .create(TeachingScheduleViewModel::class.java)
            .also { vm -> vm.viewModelScope.launch { vm.uiState.collect() } }

    /**
     * Polls up to 1000 times, 10 ms apart, about 10 s in all. Idling the main looper first lets
     * work posted to it run before each check, such as viewModelScope coroutines on
     * Dispatchers.Main.
     */
    private fun TeachingScheduleViewModel.awaitState(until: (TeachingScheduleUiState) -> Boolean): TeachingScheduleUiState {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (until(uiState.value)) return uiState.value
            Thread.sleep(10)
        }
        // The last state goes into the error, so a timeout shows what the view model reached.
        throw AssertionError("state not reached: ${uiState.value}")
    }

    /**
     * A GURU user record with the given username and full name; the other positional fields are
     * fixed.
     */
    private fun user(username: String, fullName: String) = AppUserRecord(
        0, "sekolah-impor", "", fullName, username, "", AppUserRole.GURU, null, "", "", "", "AKTIF", ""
    )

    /**
     * Writes the bytes under this name in the cache directory, replacing any earlier file of that
     * name, and returns its file URI.
     */
    private fun file(name: String, bytes: ByteArray): Uri = Uri.fromFile(File(context.cacheDir, name).apply { writeBytes(bytes) })

    /** A workbook of one sheet whose cells are inline strings. */
    private fun xlsx(rows: List<List<String>>): ByteArray {
        // Columns are lettered by adding the index to 'A' and rows are counted from 1, so index 2
        // in the first row becomes C1; this covers only columns A to Z.
        val cells = rows.mapIndexed { r, row ->
            row.mapIndexed { c, value -> """<c r="${'A' + c}${r + 1}" t="inlineStr"><is><t>$value</t></is></c>""" }
                .joinToString("", """<row r="${r + 1}">""", "</row>")
        }.joinToString("")
        // Only workbook.xml and the first sheet are written; every cell is an inline string.
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            zip.putNextEntry(ZipEntry("xl/workbook.xml"))
            zip.write("""<workbook><sheets><sheet name="Jadwal"/></sheets></workbook>""".toByteArray())
            // putNextEntry closes the workbook entry before the sheet entry starts.
            zip.putNextEntry(ZipEntry("xl/worksheets/sheet1.xml"))
            zip.write("<worksheet><sheetData>$cells</sheetData></worksheet>".toByteArray())
        }
        // The bytes are read after use has closed the zip stream, so the archive's central
        // directory is included.
        return out.toByteArray()
    }

    /**
     * ASC_XML places four lessons by cards: L1 in periods 1 and 2, L2 and L3 in period 1, and L4
     * in period 2.
     */
    private companion object {
        // Budi's two periods merge into one entry; Tamu matches no user; the lesson without a
        // subject is skipped.
        const val ASC_XML = """<timetable>
            <periods><period period="1" starttime="7:00" endtime="7:40"/><period period="2" starttime="7:40" endtime="8:20"/></periods>
            <subjects><subject id="S1" name="Matematika"/></subjects>
            <teachers><teacher id="T1" name="Budi S." short="BUDI"/><teacher id="T2" name="Siti Aminah" short="SA"/><teacher id="T3" name="Tamu" short="TM"/></teachers>
            <classes><class id="C1" name="7A"/><class id="C2" name="7B"/></classes>
            <classrooms><classroom id="R1" name="R. 101"/></classrooms>
            <lessons>
                <lesson id="L1" subjectid="S1" classids="C1" teacherids="T1" classroomids="R1"/>
                <lesson id="L2" subjectid="S1" classids="C2" teacherids="T2"/>
                <lesson id="L3" subjectid="S1" classids="C1" teacherids="T3"/>
                <lesson id="L4" subjectid="" classids="C2" teacherids="T1"/>
            </lessons>
            <cards>
                <card lessonid="L1" period="1" days="10000"/><card lessonid="L1" period="2" days="10000"/>
                <card lessonid="L2" period="1" days="01000"/><card lessonid="L3" period="1" days="00100"/>
                <card lessonid="L4" period="2" days="00100"/>
            </cards>
        </timetable>"""
    }
}
