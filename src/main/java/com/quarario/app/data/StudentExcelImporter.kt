/*
 * Reads an XLSX workbook from a content Uri by unzipping every entry into memory, then parses the
 * shared-string table and the first worksheet with XML pull parsers. The worksheet becomes a map
 * from 1-based row numbers to 0-based column indexes and their resolved cell text. Shared-string
 * indexes are replaced by their text as each cell closes, so the shared strings must be parsed
 * before the sheet. Rows from 3 onward are mapped by fixed column positions into StudentEntity
 * records, each with an identity taken from NISN, NIK, NIPD or name.
 */
package com.quarario.app.data

import android.content.Context
import android.net.Uri
import android.util.Xml
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.Locale
import java.util.zip.ZipInputStream
import org.xmlpull.v1.XmlPullParser

object StudentExcelImporter {
    /**
     * Throws IllegalArgumentException when the Uri cannot be opened or the archive has no
     * worksheet. Records come out in sheet order because the row map keeps document order.
     */
    fun import(context: Context, uri: Uri): List<StudentEntity> {
        val fileEntries = readZipEntries(context, uri)
        // If the workbook has no sharedStrings.xml, the list is empty and every "s" cell resolves
        // to an empty string.
        val sharedStrings = parseSharedStrings(fileEntries["xl/sharedStrings.xml"])
        val firstSheetPath = resolveFirstSheetXml(fileEntries)
            ?: throw IllegalArgumentException("Sheet pertama tidak ditemukan pada file XLSX.")

        val rows = parseSheetRows(firstSheetPath, sharedStrings)
        val result = mutableListOf<StudentEntity>()

        // Only rows with a positive numeric r attribute are in the map. Columns with no stored
        // value are absent, so their lookup gives null and orEmpty turns it into "".
        rows.forEach { (rowIndex, cells) ->
            // Row 1-2 dilewati; data siswa mulai row 3.
            if (rowIndex < 3) return@forEach

            // Indexes are 0-based from colIndexFromRef: 1 is column B and 19 is column T. Column A
            // and indexes 16 to 18 (Q to S) are not read.
            val nama = cells[1].orEmpty().trim()
            val nipd = cells[2].orEmpty().trim()
            val jk = cells[3].orEmpty().trim()
            val nisn = cells[4].orEmpty().trim()
            val tmpLahir = cells[5].orEmpty().trim()
            val tgLahir = cells[6].orEmpty().trim()
            val nik = cells[7].orEmpty().trim()
            val ibu = cells[8].orEmpty().trim()
            val alamat = cells[9].orEmpty().trim()
            val rt = cells[10].orEmpty().trim()
            val rw = cells[11].orEmpty().trim()
            val namaDusun = cells[12].orEmpty().trim()
            val namaDesa = cells[13].orEmpty().trim()
            val kecamatan = cells[14].orEmpty().trim()
            val kodePos = cells[15].orEmpty().trim()
            val ayah = cells[19].orEmpty().trim()
            val kerjaAyah = cells[20].orEmpty().trim()
            val anakKe = cells[24].orEmpty().trim()
            val noPeserta = cells[25].orEmpty().trim()
            val bb = cells[26].orEmpty().trim()
            val tb = cells[27].orEmpty().trim()
            val lingkarKepala = cells[28].orEmpty().trim()
            val jarakSekolah = cells[29].orEmpty().trim()
            val jumlahSaudara = cells[30].orEmpty().trim()
            val namaModa = cells[31].orEmpty().trim()
            val npsnSitu = cells[32].orEmpty().trim()
            val npsn = cells[33].orEmpty().trim()
            val namaSitu = cells[34].orEmpty().trim()
            val tanggalMasuk = cells[35].orEmpty().trim()
            val idPd = cells[36].orEmpty().trim()
            val kewarganegaraan = cells[42].orEmpty().trim()
            val ketSarpras = cells[51].orEmpty().trim()
            val kepUsulUsia = cells[56].orEmpty().trim()

            // A row is skipped only when all four identifying fields are blank. A row with just a
            // name still yields a record.
            if (nama.isBlank() && nisn.isBlank() && nik.isBlank() && nipd.isBlank()) {
                return@forEach
            }

            // For example, NISN "0051234" gives "nisn:0051234" whatever the other fields hold, so
            // re-importing that student produces the same id.
            val stableIdentity = buildStableId(nisn, nik, nipd, nama, rowIndex)
            // nama falls back to "-" and is never blank, while the other text fields become null
            // when blank. Every record gets the import time and the status PENDING_CREATE.
            result += StudentEntity(
                id = stableIdentity,
                nama = nama.ifBlank { "-" },
                nipd = nipd.nullIfBlank(),
                jk = jk.nullIfBlank(),
                nisn = nisn.nullIfBlank(),
                tempatLahir = tmpLahir.nullIfBlank(),
                tanggalLahir = tgLahir.nullIfBlank(),
                nik = nik.nullIfBlank(),
                namaIbu = ibu.nullIfBlank(),
                alamat = alamat.nullIfBlank(),
                rt = rt.nullIfBlank(),
                rw = rw.nullIfBlank(),
                dusun = namaDusun.nullIfBlank(),
                kelurahan = namaDesa.nullIfBlank(),
                kecamatan = kecamatan.nullIfBlank(),
                kodePos = kodePos.nullIfBlank(),
                namaAyah = ayah.nullIfBlank(),
                pekerjaanAyah = kerjaAyah.nullIfBlank(),
                updatedAt = System.currentTimeMillis(),
                syncStatus = "PENDING_CREATE"
            )
        }

        return result
    }

    /**
     * Holds the whole archive in memory, keyed by entry name in archive order, and skips directory
     * entries. If an entry name repeats, the later bytes replace the earlier ones.
     */
    private fun readZipEntries(context: Context, uri: Uri): Map<String, ByteArray> {
        val input = context.contentResolver.openInputStream(uri)
            ?: throw IllegalArgumentException("File Excel tidak bisa dibuka.")

        val entries = linkedMapOf<String, ByteArray>()
        ZipInputStream(input).use { stream ->
            var entry = stream.nextEntry
            while (entry != null) {
                if (!entry.isDirectory) {
                    val out = ByteArrayOutputStream()
                    val buffer = ByteArray(8192)
                    // ZipInputStream.read returns -1 at the end of the current entry, which ends
                    // this loop before the next entry is read.
                    while (true) {
                        val read = stream.read(buffer)
                        if (read <= 0) break
                        out.write(buffer, 0, read)
                    }
                    entries[entry.name] = out.toByteArray()
                }
                stream.closeEntry()
                entry = stream.nextEntry
            }
        }
        return entries
    }

    /**
     * Joins all text inside each si element, so rich-text runs split over several t elements
     * become one string. The position in the list equals the index that "s" cells store.
     */
    private fun parseSharedStrings(xmlBytes: ByteArray?): List<String> {
        if (xmlBytes == null) return emptyList()

        val parser = Xml.newPullParser()
        parser.setInput(ByteArrayInputStream(xmlBytes), Charsets.UTF_8.name())

        val values = mutableListOf<String>()
        var inItem = false
        val currentValue = StringBuilder()
        var eventType = parser.eventType

        while (eventType != XmlPullParser.END_DOCUMENT) {
            when (eventType) {
                XmlPullParser.START_TAG -> {
                    if (parser.name == "si") {
                        inItem = true
                        currentValue.clear()
                    }
                }
                XmlPullParser.TEXT -> {
                    if (inItem) {
                        currentValue.append(parser.text ?: "")
                    }
                }
                XmlPullParser.END_TAG -> {
                    if (parser.name == "si") {
                        values += currentValue.toString()
                        inItem = false
                    }
                }
            }
            eventType = parser.next()
        }

        return values
    }

    /**
     * The first sheet is the lexicographically smallest path, not the first in workbook order. For
     * example, sheet10.xml sorts before sheet2.xml.
     */
    private fun resolveFirstSheetXml(entries: Map<String, ByteArray>): ByteArray? {
        val sheetPaths = entries.keys
            .filter { it.startsWith("xl/worksheets/") && it.endsWith(".xml") }
            .sorted()
        if (sheetPaths.isEmpty()) return null
        return entries[sheetPaths.first()]
    }

    /**
     * Runs a small state machine that tracks the current row, column, cell type and whether text
     * is being collected. A cell's value is committed only at its closing tag.
     */
    private fun parseSheetRows(
        sheetXml: ByteArray,
        sharedStrings: List<String>
    ): Map<Int, Map<Int, String>> {
        val parser = Xml.newPullParser()
        parser.setInput(ByteArrayInputStream(sheetXml), Charsets.UTF_8.name())

        val rows = linkedMapOf<Int, MutableMap<Int, String>>()
        var eventType = parser.eventType

        var currentRow = -1
        var currentColumn = -1
        var cellType: String? = null
        var cellText = ""
        var readingV = false
        var readingT = false

        while (eventType != XmlPullParser.END_DOCUMENT) {
            when (eventType) {
                XmlPullParser.START_TAG -> {
                    when (parser.name) {
                        "row" -> {
                            // If r is missing or not numeric, the row becomes -1 and all its cells
                            // are dropped at their closing tag.
                            currentRow = parser.getAttributeValue(null, "r")?.toIntOrNull() ?: -1
                            if (currentRow > 0 && rows[currentRow] == null) {
                                rows[currentRow] = linkedMapOf()
                            }
                        }
                        "c" -> {
                            // A cell without an r attribute gets column -1 and is dropped.
                            val ref = parser.getAttributeValue(null, "r").orEmpty()
                            currentColumn = colIndexFromRef(ref)
                            cellType = parser.getAttributeValue(null, "t")
                            cellText = ""
                        }
                        "v" -> readingV = true
                        "t" -> {
                            // Text in t is collected only for inline-string cells. Text in v is
                            // collected for every cell type.
                            if (cellType == "inlineStr") readingT = true
                        }
                    }
                }
                XmlPullParser.TEXT -> {
                    if (readingV || readingT) {
                        // The text is appended because the parser may split one value across
                        // several TEXT events. Whitespace between elements is ignored because
                        // neither flag is set there.
                        cellText += parser.text ?: ""
                    }
                }
                XmlPullParser.END_TAG -> {
                    when (parser.name) {
                        "v" -> readingV = false
                        "t" -> readingT = false
                        "c" -> {
                            if (currentRow > 0 && currentColumn >= 0) {
                                val value = resolveCellValue(
                                    type = cellType,
                                    raw = cellText.trim(),
                                    sharedStrings = sharedStrings
                                )
                                // Values that are blank after resolution are not stored, so the
                                // importer reads them as "".
                                if (value.isNotBlank()) {
                                    rows.getOrPut(currentRow) { linkedMapOf() }[currentColumn] = value
                                }
                            }
                            // Resets the cell state so that a following cell without t or v does
                            // not inherit the previous type or text.
                            currentColumn = -1
                            cellType = null
                            cellText = ""
                        }
                    }
                }
            }

            eventType = parser.next()
        }

        return rows
    }

    /**
     * For type "s", raw is an index: "3" returns sharedStrings[3], and a non-numeric or
     * out-of-range index gives "". Other types are returned as stored, so numbers, booleans and
     * date serial numbers stay as raw text.
     */
    private fun resolveCellValue(type: String?, raw: String, sharedStrings: List<String>): String {
        if (raw.isBlank()) return ""
        return if (type == "s") {
            val idx = raw.toIntOrNull() ?: return ""
            sharedStrings.getOrNull(idx).orEmpty()
        } else {
            raw
        }
    }

    /**
     * Reads the leading letters as base-26 digits with no zero. "AB7" gives 1*26+2=28, minus 1 is
     * 27, and "B3" gives 1. A reference with no letters gives -1.
     */
    private fun colIndexFromRef(cellRef: String): Int {
        val letters = cellRef.takeWhile { it.isLetter() }.uppercase(Locale.ROOT)
        if (letters.isBlank()) return -1

        var index = 0
        letters.forEach { ch ->
            index = index * 26 + (ch.code - 'A'.code + 1)
        }
        return index - 1
    }

    /**
     * Prefers NISN, then NIK, then NIPD. The name fallback is lowercased and carries the row
     * number, so two rows with the same name stay distinct, but that id changes if the row moves.
     */
    private fun buildStableId(nisn: String, nik: String, nipd: String, nama: String, rowIndex: Int): String {
        return when {
            nisn.isNotBlank() -> "nisn:$nisn"
            nik.isNotBlank() -> "nik:$nik"
            nipd.isNotBlank() -> "nipd:$nipd"
            nama.isNotBlank() -> "nama:${nama.lowercase(Locale.ROOT)}:$rowIndex"
            else -> "row:$rowIndex"
        }
    }

    private fun String.nullIfBlank(): String? = this.ifBlank { null }
}
