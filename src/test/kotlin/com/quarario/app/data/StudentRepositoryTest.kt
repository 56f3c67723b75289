package com.quarario.app.data

import android.content.Context
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StudentRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val db = memoryAppDatabase(context)
    private val students = StudentRepository(context, StudentDaoDataSource(db.studentDao()))
    private val classes = AttendanceStudentRepository(db)

    // In the app the manifest's start-up provider initialises WorkManager; Robolectric does not run it.
    @Before
    fun initWorkManager() {
        if (!WorkManager.isInitialized()) WorkManager.initialize(context, Configuration.Builder().build())
    }

    @Test
    fun addEditSoftDeleteListByClassImportAndExport() = runBlocking {
        students.upsert(StudentEntity(nama = "Ahmad", nisn = "001", rombel = "7A", serverId = "srv-1"))
        students.upsert(StudentEntity(nama = "Budi", nik = "3301", rombel = "7A", syncStatus = "PENDING_CREATE"))
        students.upsert(StudentEntity(nama = "Citra", rombel = "7A", syncStatus = "PENDING_CREATE"))
        val (_, budi, citra) = classes.getStudentsByClassOnce(" 7a ")
        // Budi moves to 7B; Citra is soft-deleted.
        students.upsert(budi.copy(rombel = "7B", syncStatus = "PENDING_CREATE"))
        students.upsert(citra.copy(isDeleted = true, deletedAt = 1L, syncStatus = "PENDING_CREATE"))
        assertEquals(listOf("Ahmad"), classes.getStudentsByClassOnce("7A").map { it.nama })
        assertEquals(listOf("Budi"), classes.getStudentsByClassOnce("7B").map { it.nama })

        // Ahmad is matched by NISN, Budi (no NISN in the file) by NIK; Dewi is new.
        val file = studentXlsx(context, listOf(mapOf("B" to "Ahmad Fauzi", "E" to "001"), mapOf("B" to "Budi Santoso", "H" to "3301"), mapOf("B" to "Dewi, S.", "E" to "004")))
        assertEquals(StudentImportSummary(success = 3, failed = 0), students.importStudentsFromExcel(file))
        assertEquals(listOf("Ahmad Fauzi", "Budi Santoso", "Dewi, S."), students.observeAllActiveStudents().first().map { it.nama })
        // A stored student keeps what the file has no column for, and is sent as an update when the server knows it.
        val ahmad = classes.getStudentsByClassOnce("7A").single()
        assertEquals(listOf("Ahmad Fauzi", "srv-1", "PENDING_UPDATE"), listOf(ahmad.nama, ahmad.serverId, ahmad.syncStatus))

        val csv = students.exportStudentsToCsv().lines()
        assertEquals("nama,nipd,jk,nisn,tempatLahir,tanggalLahir,nik,agama,alamat,hp,email,namaAyah,namaIbu,rombel,noKk,sekolahAsal", csv[0])
        assertEquals("\"Dewi, S.\",,,004" + ",".repeat(12), csv[3])
    }
}

/** A one-sheet .xlsx whose rows start at row 3, the first row the importer reads. */
internal fun studentXlsx(context: Context, rows: List<Map<String, String>>): Uri {
    val sheet = rows.mapIndexed { index, cells ->
        val r = index + 3
        "<row r=\"$r\">" + cells.entries.joinToString("") { (column, value) ->
            "<c r=\"$column$r\" t=\"inlineStr\"><is><t>$value</t></is></c>"
        } + "</row>"
    }
    val file = File(context.cacheDir, "siswa.xlsx")
    ZipOutputStream(file.outputStream()).use { zip ->
        zip.putNextEntry(ZipEntry("xl/worksheets/sheet1.xml"))
        zip.write("<worksheet><sheetData>${sheet.joinToString("")}</sheetData></worksheet>".toByteArray())
        zip.closeEntry()
    }
    return Uri.fromFile(file)
}
