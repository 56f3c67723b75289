/*
 * Builds a landscape PDF attendance report from a list of records and saves it, returning a
 * ReportExportResult that reports success or failure. exportAttendanceReportAsPdf first gets an
 * output target from createAttendanceExportTarget: a MediaStore Downloads entry on Android Q and
 * later, or a file shared through FileProvider on older versions. It then draws a title, a summary
 * and a sorted table through local helpers. These helpers share a mutable page, canvas and y
 * cursor. The PDF is written to the target only after the last page is finished. The target is
 * finalized on success or deleted on failure.
 */
package com.quarario.app.ui

import android.content.ContentValues
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.quarario.app.data.AttendanceSettings
import com.quarario.app.data.TeacherAttendanceRecord
import com.quarario.app.data.TeacherAttendanceStatus
import com.quarario.app.data.TeacherAttendanceType
import com.quarario.app.util.AppLogger
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Log tag used by the two failure paths that call AppLogger.w.
 */
private const val ATTENDANCE_REPORT_TAG = "AttendanceReport"

fun exportAttendanceReportAsPdf(
    context: Context,
    schoolName: String,
    organizationMode: String = "EDUCATION",
    records: List<TeacherAttendanceRecord>,
    settings: AttendanceSettings,
): ReportExportResult {
    // This is non-null only when every record resolves to one name, compared case-insensitively.
    // For example, "Budi" and "budi" give "Budi", the first spelling seen. An empty list or two
    // different names give null, which selects the all-users wording.
    val reportUserName = records
        .map { record -> record.teacherName.ifBlank { record.teacherUsername } }
        .distinctBy { it.lowercase(Locale.ROOT) }
        .singleOrNull()
    // listOfNotNull drops the name part when it is null. A single user "Siti Aminah" gives
    // laporan_presensi_siti_aminah_<millis>.pdf.
    val filename = listOfNotNull(
        "laporan_presensi",
        reportUserName?.filenamePart(),
        System.currentTimeMillis().toString()
    ).joinToString("_") + ".pdf"
    // This returns before the PdfDocument is created, so nothing needs closing on this path.
    val target = createAttendanceExportTarget(context, filename, "application/pdf")
        ?: return ReportExportResult(false, "Gagal membuat file laporan presensi.")
    val document = PdfDocument()
    try {
        // Page size is in PDF points, with the width larger than the height to give landscape
        // orientation. The margin applies on all sides.
        val pageWidth = 842
        val pageHeight = 595
        val margin = 36f
        val rowHeight = 28f
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 10f }
        val bold = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 10f; isFakeBoldText = true }
        val title = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 18f; isFakeBoldText = true; color = Color.rgb(31, 41, 55) }
        val small = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 8.5f }
        val headerText = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 8.5f; isFakeBoldText = true; color = Color.WHITE }
        val border = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 0.8f; color = Color.rgb(148, 163, 184) }
        val headerFill = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL; color = Color.rgb(37, 99, 235) }
        val rowFill = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL; color = Color.rgb(248, 250, 252) }
        // newPage and the draw helpers read and replace these variables, so the current page,
        // canvas and y must only change through them.
        var pageNumber = 1
        var page = document.startPage(PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageNumber).create())
        var canvas: Canvas = page.canvas
        var y = margin

        // The open page is finished before the next one is started, because PdfDocument allows
        // only one open page at a time. The y cursor is reset to the top margin.
        fun newPage() {
            document.finishPage(page)
            pageNumber += 1
            page = document.startPage(PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageNumber).create())
            canvas = page.canvas
            y = margin
        }

        // y is the text baseline. The page break is checked before drawing, so a line never starts
        // below the bottom margin. Text is cut to 110 characters.
        fun drawText(text: String, x: Float = margin, paintForText: Paint = paint, step: Float = 14f) {
            if (y > pageHeight - margin) newPage()
            canvas.drawText(text.take(110), x, y, paintForText)
            y += step
        }

        // This wraps greedily by spaces: words are added to the line while its measured width
        // fits, and otherwise the line is flushed. A single word wider than the limit is still
        // drawn alone on its line.
        fun drawParagraph(text: String, x: Float = margin, width: Float = pageWidth - (margin * 2), paintForText: Paint = paint, step: Float = 14f) {
            var line = ""
            text.split(" ").forEach { word ->
                val next = if (line.isBlank()) word else "$line $word"
                if (paintForText.measureText(next) <= width) {
                    line = next
                } else {
                    drawText(line, x, paintForText, step)
                    line = word
                }
            }
            if (line.isNotBlank()) drawText(line, x, paintForText, step)
        }

        // Newlines become spaces and a blank value shows "-". Otherwise characters are removed
        // from the end until the shortened text plus "..." fits. Trimming stops at 4 characters,
        // so a very narrow column can still overflow.
        fun fitText(value: String, width: Float, font: Paint): String {
            val clean = value.replace('\n', ' ').ifBlank { "-" }
            if (font.measureText(clean) <= width) return clean
            var shortValue = clean
            while (shortValue.length > 4 && font.measureText(shortValue.dropLast(1) + "...") > width) {
                shortValue = shortValue.dropLast(1)
            }
            return shortValue.dropLast(1) + "..."
        }

        // The header moves to a new page when a full row no longer fits. The fill is drawn before
        // the border so the outline stays visible. The text baseline sits 17 points into the
        // 28-point row.
        fun drawTableHeader(columns: List<TableColumn>) {
            if (y + rowHeight > pageHeight - margin) newPage()
            var x = margin
            columns.forEach { column ->
                canvas.drawRect(x, y, x + column.width, y + rowHeight, headerFill)
                canvas.drawRect(x, y, x + column.width, y + rowHeight, border)
                canvas.drawText(fitText(column.title, column.width - 8f, headerText), x + 4f, y + 17f, headerText)
                x += column.width
            }
            y += rowHeight
        }

        // Values are matched to columns by index. A missing value shows "-". Striped rows get
        // their fill drawn before the border.
        fun drawTableRow(columns: List<TableColumn>, values: List<String>, striped: Boolean) {
            // Repeat the table header at the top of each new page.
            if (y + rowHeight > pageHeight - margin) {
                newPage()
                drawTableHeader(columns)
            }
            var x = margin
            columns.forEachIndexed { index, column ->
                if (striped) {
                    canvas.drawRect(x, y, x + column.width, y + rowHeight, rowFill)
                }
                canvas.drawRect(x, y, x + column.width, y + rowHeight, border)
                val text = fitText(values.getOrNull(index) ?: "-", column.width - 8f, small)
                canvas.drawText(text, x + 4f, y + 17f, small)
                x += column.width
            }
            y += rowHeight
        }

        // Only the hour and minute are compared, in the default time zone, against that user's
        // check-in time. With a limit of 07:00, a record at 07:00:59 gives 420 <= 420 and counts
        // as on time.
        fun isOnTime(record: TeacherAttendanceRecord): Boolean {
            val userSettings = settings.forUsername(record.teacherUsername)
            val checkInMinutes = userSettings.checkInTime.toMinutesOfDay()
            val recordMinutes = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(record.timestamp)).toMinutesOfDay()
            return recordMinutes <= checkInMinutes
        }

        // SICK and LEAVE are checked first. An on-time clock still shows "Telat" when the status
        // is LATE, and every other check-in after the limit also shows "Telat".
        fun statusLabel(record: TeacherAttendanceRecord): String {
            return when (record.attendanceType) {
                TeacherAttendanceType.CHECK_IN -> when {
                    record.status == TeacherAttendanceStatus.SICK -> "Sakit"
                    record.status == TeacherAttendanceStatus.LEAVE -> "Izin"
                    isOnTime(record) && record.status != TeacherAttendanceStatus.LATE -> "Ontime"
                    else -> "Telat"
                }
                TeacherAttendanceType.CHECK_OUT -> "Pulang"
                TeacherAttendanceType.ACTIVITY -> "Kegiatan"
            }
        }

        // The title uses a larger step so the next line clears the 18-point font.
        drawText(
            if (reportUserName == null) "Laporan Presensi Semua User" else "Laporan Presensi $reportUserName",
            paintForText = title,
            step = 22f
        )
        drawText("Satuan: ${schoolName.ifBlank { organizationNoun(organizationMode) }}", paintForText = bold)
        drawText("Dibuat: ${dateTimeLabel(System.currentTimeMillis())} | Batas telat mengikuti pengaturan per user")
        y += 8f
        drawParagraph(
            if (reportUserName == null) {
                "Narasi: laporan ini merangkum kedisiplinan kehadiran seluruh user berdasarkan jam masuk, jam pulang, status telat/ontime, serta log kegiatan. Data ini membantu admin melihat pola hadir, konsistensi pulang, dan aktivitas harian secara utuh."
            } else {
                "Narasi: laporan ini merangkum presensi pribadi $reportUserName, meliputi jam masuk, jam pulang, status ontime/telat, serta catatan kegiatan harian. Laporan ini dapat digunakan sebagai bukti kehadiran dan rekam aktivitas yang tertata."
            }
        )
        y += 6f

        // Only CHECK_IN records feed the status counts. Ontime needs PRESENT together with an
        // on-time clock, while Telat counts a LATE status or a late clock. Because of this, a late
        // SICK or LEAVE check-in is counted in both Telat and Sakit/Izin.
        val hadir = records.count { it.attendanceType == TeacherAttendanceType.CHECK_IN }
        val pulang = records.count { it.attendanceType == TeacherAttendanceType.CHECK_OUT }
        val kegiatan = records.count { it.attendanceType == TeacherAttendanceType.ACTIVITY }
        val ontime = records.count { it.attendanceType == TeacherAttendanceType.CHECK_IN && it.status == TeacherAttendanceStatus.PRESENT && isOnTime(it) }
        val telat = records.count { it.attendanceType == TeacherAttendanceType.CHECK_IN && (it.status == TeacherAttendanceStatus.LATE || !isOnTime(it)) }
        // Users are counted by lowercased username, not by the display name used for the title.
        val userCount = records.map { it.teacherUsername.lowercase(Locale.ROOT) }.distinct().size
        val izinSakit = records.count { it.attendanceType == TeacherAttendanceType.CHECK_IN && (it.status == TeacherAttendanceStatus.SICK || it.status == TeacherAttendanceStatus.LEAVE) }
        drawText("Ringkasan Presensi", paintForText = bold)
        drawText("Total user: $userCount | Masuk: $hadir | Pulang: $pulang | Kegiatan: $kegiatan")
        drawText("Ontime: $ontime | Telat: $telat | Sakit/Izin: $izinSakit")
        y += 10f
        drawText("Tabel Detail Presensi", paintForText = bold)

        // The widths add up to 758 points. That fits inside the 770 points between the 36-point
        // margins on the 842-point page.
        val columns = listOf(
            TableColumn("No", 28f),
            TableColumn("Tanggal", 70f),
            TableColumn("Jam", 45f),
            TableColumn("Nama User", 145f),
            TableColumn("Jenis", 75f),
            TableColumn("Status", 70f),
            TableColumn("Catatan/Kegiatan", 180f),
            TableColumn("GPS", 145f),
        )
        // The header is drawn once here. drawTableRow repeats it after each page break.
        drawTableHeader(columns)
        // Records are ordered by attendanceDate compared as text, then by timestamp. Odd indexes,
        // which are the second, fourth and later rows, get the striped fill.
        records.sortedWith(compareBy<TeacherAttendanceRecord> { it.attendanceDate }.thenBy { it.timestamp })
            .forEachIndexed { index, record ->
                drawTableRow(
                    columns,
                    listOf(
                        (index + 1).toString(),
                        record.attendanceDate,
                        record.timestamp.timeOnlyLabel(),
                        record.teacherName.ifBlank { record.teacherUsername },
                        record.attendanceType.label(),
                        statusLabel(record),
                        record.activityNote.ifBlank { "-" },
                        record.gpsLabelSafe()
                    ),
                    index % 2 == 1
                )
            }

        // The last page must be finished before writeTo. The stream is closed before finalizeWrite
        // so the entry is only published after its bytes are written.
        document.finishPage(page)
        document.writeTo(target.outputStream)
        target.outputStream.close()
        target.finalizeWrite()
        return ReportExportResult(
            success = true,
            message = "Laporan presensi berhasil disimpan.",
            exportedFile = ExportedReportFile(
                uri = target.uri,
                mimeType = target.mimeType,
                locationLabel = target.locationLabel
            )
        )
    } catch (error: Throwable) {
        // Closing is wrapped in runCatching so a second failure cannot skip onError, which removes
        // the partial output.
        AppLogger.w(ATTENDANCE_REPORT_TAG, "exportAttendanceReportAsPdf failed", error)
        runCatching { target.outputStream.close() }
        target.onError()
        return ReportExportResult(false, "Gagal membuat PDF presensi: ${error.message.orEmpty()}")
    } finally {
        // The document is closed on success, on failure, and after the early return inside the
        // try.
        document.close()
    }
}

/**
 * Column widths are in points, and each column's x position is the running sum of the widths
 * before it.
 */
private data class TableColumn(
    val title: String,
    val width: Float,
)

private fun TeacherAttendanceType.label(): String {
    return when (this) {
        TeacherAttendanceType.CHECK_IN -> "Masuk"
        TeacherAttendanceType.CHECK_OUT -> "Pulang"
        TeacherAttendanceType.ACTIVITY -> "Kegiatan"
    }
}

/**
 * Parses "HH:mm" into minutes since midnight: "07:30" gives 450. Missing or non-numeric parts
 * become 0. Values are clamped, so "25:70" gives 23 * 60 + 59 = 1439.
 */
private fun String.toMinutesOfDay(): Int {
    val parts = trim().split(":")
    val hour = parts.getOrNull(0)?.toIntOrNull() ?: 0
    val minute = parts.getOrNull(1)?.toIntOrNull() ?: 0
    return hour.coerceIn(0, 23) * 60 + minute.coerceIn(0, 59)
}

/**
 * Uses the device locale and default time zone, so the month name follows the system language.
 */
private fun dateTimeLabel(millis: Long): String {
    return SimpleDateFormat("dd MMM yyyy HH:mm", Locale.getDefault()).format(Date(millis))
}

private fun Long.timeOnlyLabel(): String {
    return SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(this))
}

/**
 * The position 0.0, 0.0 is shown as "-". Locale.US keeps a dot as the decimal separator whatever
 * the device locale.
 */
private fun TeacherAttendanceRecord.gpsLabelSafe(): String {
    return if (latitude == 0.0 && longitude == 0.0) "-" else String.format(Locale.US, "%.5f, %.5f", latitude, longitude)
}

/**
 * Every run of characters outside a-z and 0-9 becomes one underscore, and edge underscores are
 * trimmed. A name with no Latin letters or digits falls back to "user".
 */
private fun String.filenamePart(): String {
    return lowercase(Locale.ROOT)
        .replace(Regex("[^a-z0-9]+"), "_")
        .trim('_')
        .ifBlank { "user" }
}

/**
 * Returns null when creation fails, logging any exception. The caller treats null as a failed
 * export.
 */
private fun createAttendanceExportTarget(
    context: Context,
    displayName: String,
    mimeType: String,
): ReportExportTarget? {
    return runCatching {
        val resolver = context.contentResolver
        when {
            // On Q and later, the entry goes under Downloads/Cybertren. IS_PENDING = 1 keeps it
            // hidden from other apps until finalizeWrite clears the flag.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                val values = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
                    put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                    put(MediaStore.MediaColumns.RELATIVE_PATH, "${Environment.DIRECTORY_DOWNLOADS}/Cybertren")
                    put(MediaStore.MediaColumns.IS_PENDING, 1)
                }
                // A null insert or a null stream ends creation with null rather than an exception.
                val uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
                    ?: return@runCatching null
                val output = resolver.openOutputStream(uri) ?: return@runCatching null
                ReportExportTarget(
                    outputStream = output,
                    uri = uri,
                    mimeType = mimeType,
                    locationLabel = "Downloads/Cybertren/$displayName",
                    finalizeWrite = {
                        val finalValues = ContentValues().apply {
                            // Clearing IS_PENDING makes the finished file visible in Downloads.
                            put(MediaStore.MediaColumns.IS_PENDING, 0)
                        }
                        resolver.update(uri, finalValues, null, null)
                    },
                    onError = {
                        resolver.delete(uri, null, null)
                    }
                )
            }
            else -> {
                // Before Q, the app-specific external Downloads folder is used, falling back to
                // internal storage when it is unavailable.
                val baseDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.filesDir
                if (!baseDir.exists()) baseDir.mkdirs()
                val file = File(baseDir, displayName)
                // The content URI is derived from the package name plus ".fileprovider". An
                // exception here is caught by runCatching and yields null.
                val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
                // The stream is opened only after the URI has been built, so a URI failure leaves
                // no open file handle.
                val stream = FileOutputStream(file)
                ReportExportTarget(
                    outputStream = stream,
                    uri = uri,
                    mimeType = mimeType,
                    locationLabel = file.absolutePath,
                    onError = {
                        if (file.exists()) file.delete()
                    }
                )
            }
        }
    }.onFailure { error ->
        AppLogger.w(ATTENDANCE_REPORT_TAG, "createAttendanceExportTarget failed", error)
    }.getOrNull()
}
