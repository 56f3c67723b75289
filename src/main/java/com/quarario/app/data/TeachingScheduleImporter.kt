/*
 * Turns timetable files into flat lists of ImportedTeachingSchedule entries, one per day, period,
 * class and teacher. readXlsx unzips a workbook into memory, resolves shared strings and sheet
 * names, reads each worksheet into numbered rows of column-indexed cells, then looks in each sheet
 * for a header row with a "hari" column. readAscXml pull-parses an aSc timetable export, collects
 * subjects, teachers, classes, groups, rooms, periods and lessons by id, and then expands each
 * card against those tables. Both paths use the string helpers at the end for day names, column
 * letters and clock times, and report bad input through require failures with Indonesian messages.
 */
package com.quarario.app.data

import android.content.Context
import android.net.Uri
import android.util.Xml
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.util.Locale
import java.util.zip.ZipInputStream
import org.xmlpull.v1.XmlPullParser

/**
 * Holds no state between calls: every import creates its own parsers, maps and buffers.
 */
object TeachingScheduleImporter {
    /**
     * Sheets are matched to workbook names by position after sorting, and each sheet's name is
     * passed on as the fallback subject for rows with no subject cell.
     */
    internal fun readXlsx(context: Context, uri: Uri): List<ImportedTeachingSchedule> {
        val files = readZipEntries(context, uri)
        val sharedStrings = parseSharedStrings(files["xl/sharedStrings.xml"])
        val sheetNames = parseSheetNames(files["xl/workbook.xml"])
        // Sorting is numeric, so sheet2.xml comes before sheet10.xml, and entries without a
        // sheetN.xml name go last.
        val sheetEntries = files.keys
            .filter { it.startsWith("xl/worksheets/") && it.endsWith(".xml") }
            .sortedBy { it.sheetNumber() }
        // Only a workbook with no worksheets fails here; a sheet without a recognised header just
        // adds nothing.
        require(sheetEntries.isNotEmpty()) { "Sheet tidak ditemukan dalam XLSX." }
        return sheetEntries.flatMapIndexed { index, entry ->
            parseScheduleSheet(
                sheetName = sheetNames.getOrNull(index).orEmpty(),
                rows = parseSheetRows(files[entry] ?: return@flatMapIndexed emptyList(), sharedStrings)
            )
        }
    }

    internal fun readAscXml(context: Context, uri: Uri): List<ImportedTeachingSchedule> {
        val input = requireNotNull(context.contentResolver.openInputStream(uri)) {
            "File XML tidak bisa dibuka."
        }
        // use closes the stream once parsing finishes or throws.
        return input.use(::parseAscXml)
    }

    /**
     * The whole document is read into lookup tables first and cards are resolved only after the
     * end, so element order in the file does not matter; a repeated id overwrites the earlier
     * entry.
     */
    private fun parseAscXml(input: InputStream): List<ImportedTeachingSchedule> {
        val parser = Xml.newPullParser()
        // With namespaces off, parser.name is the tag exactly as written, which the lowercase
        // match below relies on.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
        parser.setInput(input, null)
        val subjects = mutableMapOf<String, String>()
        data class Teacher(val name: String, val short: String)
        val teachers = mutableMapOf<String, Teacher>()
        val classes = mutableMapOf<String, String>()
        val groups = mutableMapOf<String, String>()
        val classrooms = mutableMapOf<String, String>()
        data class Period(val number: Int, val start: String, val end: String)
        val periods = mutableMapOf<Int, Period>()
        data class Lesson(
            val subjectId: String,
            val classIds: List<String>,
            val groupIds: List<String>,
            val teacherIds: List<String>,
            val classroomIds: List<String>
        )
        val lessons = mutableMapOf<String, Lesson>()
        data class Card(val lessonId: String, val period: Int, val days: String, val classroomIds: List<String>)
        val cards = mutableListOf<Card>()
        // A missing attribute reads as "", so lookups by it simply miss.
        fun attr(name: String) = parser.getAttributeValue(null, name).orEmpty()
        // A list such as "a, ,b" becomes [a, b]; an absent attribute gives an empty list.
        fun ids(name: String) = attr(name).split(',').mapNotNull { it.trim().takeIf(String::isNotBlank) }
        var event = parser.eventType
        while (event != XmlPullParser.END_DOCUMENT) {
            // Tag names match without regard to case, but attribute names must match exactly.
            if (event == XmlPullParser.START_TAG) when (parser.name.lowercase(Locale.ROOT)) {
                "subject" -> subjects[attr("id")] = attr("name")
                "teacher" -> teachers[attr("id")] = Teacher(attr("name"), attr("short"))
                "class" -> classes[attr("id")] = attr("name")
                "group" -> groups[attr("id")] = attr("name")
                "classroom" -> classrooms[attr("id")] = attr("name")
                "period" -> attr("period").toIntOrNull()?.takeIf { it > 0 }?.let {
                    // Only positive period numbers are kept, so a card whose period failed to
                    // parse (0) can never find a period.
                    periods[it] = Period(it, attr("starttime"), attr("endtime"))
                }
                "lesson" -> lessons[attr("id")] = Lesson(
                    attr("subjectid"),
                    ids("classids"),
                    ids("groupids"),
                    ids("teacherids"),
                    ids("classroomids")
                )
                "card" -> cards += Card(
                    attr("lessonid"),
                    attr("period").toIntOrNull() ?: 0,
                    attr("days"),
                    ids("classroomids")
                )
            }
            event = parser.next()
        }
        // Subjects, teachers, classes, groups and rooms may all be absent; only these three tables
        // are required.
        require(periods.isNotEmpty() && lessons.isNotEmpty() && cards.isNotEmpty()) {
            "XML bukan ekspor jadwal aSc yang didukung."
        }
        return cards.flatMap { card ->
            val lesson = lessons[card.lessonId] ?: return@flatMap emptyList()
            val period = periods[card.period] ?: return@flatMap emptyList()
            // "days" is a bit string; a '1' at position n marks day n + 1 of the week
            val dayNumbers = card.days.mapIndexedNotNull { index, value ->
                (index + 1).takeIf { value == '1' && it <= 7 }
            }
            // Unknown class ids are skipped; if none resolve, one blank class keeps the card from
            // vanishing, and teachers below get the same treatment.
            val classNames = lesson.classIds.mapNotNull(classes::get).ifEmpty { listOf("") }
            val teacherNames = lesson.teacherIds
                .mapNotNull(teachers::get)
                .ifEmpty { listOf(Teacher("", "")) }
            // Card rooms come first, then lesson rooms, with duplicates removed before lookup;
            // card [r1] and lesson [r1, r2] give "Room 1, Room 2" if both ids resolve.
            val roomNames = (card.classroomIds + lesson.classroomIds)
                .distinct()
                .mapNotNull(classrooms::get)
                .joinToString(", ")
            // The "Seluruh siswa" group is removed, so a lesson for the whole class gets an empty
            // group name.
            val groupNames = lesson.groupIds
                .mapNotNull(groups::get)
                .filterNot { it.equals("Seluruh siswa", ignoreCase = true) }
                .distinct()
                .joinToString(", ")
            val subject = subjects[lesson.subjectId].orEmpty()
            // Produces the cross product: days "01001" with two classes and one teacher give 2 × 2
            // × 1 = 4 entries, each for a single period.
            dayNumbers.flatMap { day ->
                classNames.flatMap { className ->
                    teacherNames.map { teacher ->
                        ImportedTeachingSchedule(
                            dayOfWeek = day,
                            periodStart = period.number,
                            periodEnd = period.number,
                            startTime = period.start.normalizeClock(default = period.number, start = true),
                            endTime = period.end.normalizeClock(default = period.number, start = false),
                            subjectName = subject,
                            className = className,
                            teacherName = teacher.name,
                            teacherShort = teacher.short,
                            classroom = roomNames,
                            groupName = groupNames
                        )
                    }
                }
            }
        }
    }

    /**
     * Rows above the first row with a "hari" cell are ignored. Header lookups use normalized text,
     * so "Jam Ke" matches "jamke". If two columns share a header, the one later in the row wins.
     */
    private fun parseScheduleSheet(
        sheetName: String,
        rows: List<Pair<Int, Map<Int, String>>>
    ): List<ImportedTeachingSchedule> {
        val headerIndex = rows.indexOfFirst { row ->
            row.second.values.any { it.normalizeHeader() == "hari" }
        }
        // A sheet without such a header contributes nothing.
        if (headerIndex < 0) return emptyList()
        val headers = rows[headerIndex].second.entries
            .associate { it.value.normalizeHeader() to it.key }
        val day = headers["hari"] ?: return emptyList()
        // Without any period header, the column right of the day column is assumed; day in column
        // 0 means period in column 1.
        val period = headers["pelajaran"] ?: headers["jamke"] ?: headers["jam"] ?: day + 1
        val subject = headers["mapel"] ?: headers["matapelajaran"]
        val teacher = headers["guru"] ?: headers["namaguru"]
        val username = headers["username"] ?: headers["user"]
        val startTime = headers["mulai"] ?: headers["jammulai"]
        val endTime = headers["selesai"] ?: headers["jamselesai"]
        val room = headers["ruang"] ?: headers["ruangan"]
        val group = headers["kelompok"] ?: headers["grup"]
        val className = headers["kelas"] ?: headers["rombel"]
        // These columns are left out when class names are guessed below.
        val namedColumns = listOfNotNull(subject, teacher, username, startTime, endTime, room, group)
        fun Map<Int, String>.value(column: Int?) = column?.let { this[it].orEmpty().trim() }.orEmpty()
        // A blank day cell inherits the last day seen, so "Senin" followed by blank cells keeps
        // later rows on Monday until another day appears.
        var currentDay = ""
        return rows.drop(headerIndex + 1).flatMap { (_, row) ->
            currentDay = row.value(day).ifBlank { currentDay }
            val dayOfWeek = currentDay.parseDay()
            // A range such as "1-2" starts at its first number.
            val startPeriod = Regex("""\d+""").find(row.value(period))?.value?.toIntOrNull()
                ?: return@flatMap emptyList()
            // Rows before any readable day, or with period 0, are skipped.
            if (dayOfWeek == 0 || startPeriod <= 0) return@flatMap emptyList()
            val cleanTeacher = row.value(teacher)
            val cleanUsername = row.value(username)
            val cleanStart = row.value(startTime)
            val cleanEnd = row.value(endTime)
            val cleanRoom = row.value(room)
            val cleanGroup = row.value(group)
            // A blank subject falls back to the sheet name without trailing dots, so sheet
            // "Matematika." gives "Matematika".
            val cleanSubject = row.value(subject).ifBlank { sheetName.trim().trimEnd('.') }
            // Without a class column, every other cell right of the period column is a class name
            val classNames = className?.let { listOf(row.value(it)) }
                ?: row.entries
                    .filter { it.key > period && it.key !in namedColumns }
                    .map { it.value.trim() }
            // Blank class cells are dropped, so a row with no class yields no entries.
            classNames.filter(String::isNotBlank).map {
                ImportedTeachingSchedule(
                    dayOfWeek = dayOfWeek,
                    periodStart = startPeriod,
                    periodEnd = startPeriod,
                    startTime = cleanStart.normalizeClock(startPeriod, true),
                    endTime = cleanEnd.normalizeClock(startPeriod, false),
                    subjectName = cleanSubject,
                    className = it,
                    teacherName = cleanTeacher,
                    teacherShort = cleanUsername,
                    classroom = cleanRoom,
                    groupName = cleanGroup
                )
            }
        }
    }

    /**
     * Loads every file of the archive into memory keyed by its path, such as "xl/workbook.xml".
     * Directories are skipped, and a repeated path keeps the last copy.
     */
    private fun readZipEntries(context: Context, uri: Uri): Map<String, ByteArray> {
        val input = requireNotNull(context.contentResolver.openInputStream(uri)) {
            "File Excel tidak bisa dibuka."
        }
        val entries = mutableMapOf<String, ByteArray>()
        var total = 0L
        // Closing the zip stream also closes the content stream it wraps.
        ZipInputStream(input).use { zip ->
            var entry = zip.nextEntry
            while (entry != null) {
                if (!entry.isDirectory) {
                    val output = ByteArrayOutputStream()
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                    while (true) {
                        val read = zip.read(buffer)
                        if (read <= 0) break
                        // The total counts decompressed bytes across all entries, so the 80 MiB
                        // cap applies to the whole archive and the 30 MiB cap to each entry.
                        total += read
                        // Caps per entry and in total guard against oversized or zip-bomb archives
                        require(output.size() + read <= 30 * 1024 * 1024 && total <= 80 * 1024 * 1024) {
                            "File XLSX terlalu besar atau tidak aman untuk diproses."
                        }
                        output.write(buffer, 0, read)
                    }
                    entries[entry.name] = output.toByteArray()
                }
                zip.closeEntry()
                entry = zip.nextEntry
            }
        }
        return entries
    }

    /**
     * Each si item becomes one string made of all text inside it, rich-text runs included, so list
     * index i matches shared-string id i used by "s" cells. With no shared-strings file, such
     * cells read as "".
     */
    private fun parseSharedStrings(bytes: ByteArray?): List<String> {
        val bytes = bytes ?: return emptyList()
        val parser = Xml.newPullParser()
        parser.setInput(ByteArrayInputStream(bytes), Charsets.UTF_8.name())
        val values = mutableListOf<String>()
        var current = StringBuilder()
        var inItem = false
        var event = parser.eventType
        while (event != XmlPullParser.END_DOCUMENT) {
            when (event) {
                XmlPullParser.START_TAG -> if (parser.name == "si") {
                    current = StringBuilder()
                    inItem = true
                }
                XmlPullParser.TEXT -> if (inItem) current.append(parser.text.orEmpty())
                XmlPullParser.END_TAG -> if (parser.name == "si") {
                    values += current.toString()
                    inItem = false
                }
            }
            event = parser.next()
        }
        return values
    }

    /**
     * Returns names in workbook order, which readXlsx pairs with sorted sheet files by index.
     */
    private fun parseSheetNames(bytes: ByteArray?): List<String> {
        val bytes = bytes ?: return emptyList()
        val parser = Xml.newPullParser()
        parser.setInput(ByteArrayInputStream(bytes), Charsets.UTF_8.name())
        val names = mutableListOf<String>()
        var event = parser.eventType
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG && parser.name == "sheet") {
                names += parser.getAttributeValue(null, "name").orEmpty()
            }
            event = parser.next()
        }
        return names
    }

    /**
     * Returns each row as its row number plus a map from zero-based column to text. Cells with no
     * text still appear as "".
     */
    private fun parseSheetRows(
        bytes: ByteArray,
        sharedStrings: List<String>
    ): List<Pair<Int, Map<Int, String>>> {
        val parser = Xml.newPullParser()
        parser.setInput(ByteArrayInputStream(bytes), Charsets.UTF_8.name())
        val rows = mutableListOf<Pair<Int, Map<Int, String>>>()
        var row = mutableMapOf<Int, String>()
        var rowNumber = 0
        var column = -1
        var type = ""
        var value = ""
        var event = parser.eventType
        while (event != XmlPullParser.END_DOCUMENT) {
            when (event) {
                XmlPullParser.START_TAG -> when (parser.name) {
                    "row" -> {
                        // A row without an r attribute is numbered by position.
                        rowNumber = parser.getAttributeValue(null, "r")?.toIntOrNull() ?: rows.size + 1
                        row = mutableMapOf()
                    }
                    "c" -> {
                        // A cell without an r reference gets column -1 and is discarded when it
                        // closes.
                        column = parser.getAttributeValue(null, "r").orEmpty().columnIndex()
                        type = parser.getAttributeValue(null, "t").orEmpty()
                        value = ""
                    }
                    "v", "t" -> value = parser.nextText()
                }
                XmlPullParser.END_TAG -> when (parser.name) {
                    "c" -> if (column >= 0) {
                        // Shared-string cells hold an index; a bad or out-of-range index gives "".
                        // Other types keep their raw text, so a time cell stays as a fraction such
                        // as "0.3125".
                        row[column] = if (type == "s") sharedStrings.getOrNull(value.toIntOrNull() ?: -1).orEmpty() else value
                    }
                    "row" -> rows += rowNumber to row.toMap()
                }
            }
            event = parser.next()
        }
        return rows
    }

    /**
     * Pulls N from "sheetN.xml"; names without it sort as Int.MAX_VALUE.
     */
    private fun String.sheetNumber(): Int = Regex("sheet(\\d+)\\.xml").find(this)
        ?.groupValues
        ?.getOrNull(1)
        ?.toIntOrNull()
        ?: Int.MAX_VALUE

    /**
     * Reads the letters of a cell reference as base 26: "A" gives 0, "Z" 25, "AB12" 27. A
     * reference with no letters gives -1.
     */
    private fun String.columnIndex(): Int = takeWhile { it.isLetter() }.uppercase(Locale.ROOT)
        .fold(0) { value, char -> value * 26 + (char - 'A' + 1) } - 1

    /**
     * Lowercases and removes everything except a-z and 0-9, so "Nama Guru" gives "namaguru";
     * accented letters are removed too.
     */
    private fun String.normalizeHeader(): String = lowercase(Locale.ROOT).replace(Regex("[^a-z0-9]+"), "")

    /**
     * Accepts Indonesian or English day names, otherwise the digits in the text: "Hari 3" gives 3,
     * while "Hari 12" or no digits gives 0.
     */
    private fun String.parseDay(): Int = when (trim().lowercase(Locale.ROOT)) {
        "senin", "monday" -> 1
        "selasa", "tuesday" -> 2
        "rabu", "wednesday" -> 3
        "kamis", "thursday" -> 4
        "jumat", "jum'at", "friday" -> 5
        "sabtu", "saturday" -> 6
        "minggu", "ahad", "sunday" -> 7
        else -> filter(Char::isDigit).toIntOrNull()?.takeIf { it in 1..7 } ?: 0
    }

    /**
     * Tries a day fraction, then H:MM or H.MM text, then a time computed from the period number.
     * Text "7.30" is 7.3 as a number, fails the fraction range and is read by the pattern as
     * 07:30.
     */
    private fun String.normalizeClock(default: Int, start: Boolean): String {
        // An Excel time cell holds a fraction of a day, so "0.3125" is 07:30.
        trim().toDoubleOrNull()?.takeIf { it >= 0 && it < 1 }?.let { fraction ->
            val minutes = Math.round(fraction * 1440).toInt()
            // Rounding can reach 1440 minutes, as with 0.9999, which the % 24 turns into 00:00.
            return String.format(Locale.US, "%02d:%02d", (minutes / 60) % 24, minutes % 60)
        }
        Regex("""(\d{1,2})[:.](\d{2})""").find(trim())?.let { match ->
            return String.format(Locale.US, "%02d:%02d", match.groupValues[1].toInt(), match.groupValues[2].toInt())
        }
        // No usable time given: assume 40-minute periods starting at 07:00
        val minutes = 420 + (default - 1) * 40 + if (start) 0 else 40
        // For period 3, the start is 420 + 80 = 500 minutes (08:20) and the end is 540 minutes
        // (09:00).
        return String.format(Locale.US, "%02d:%02d", (minutes / 60) % 24, minutes % 60)
    }
}
