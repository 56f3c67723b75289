/*
 * Draws one salary slip onto a single A4 page of an Android PdfDocument and writes it to a target
 * from createBackupExportTarget. It reports the outcome as a ReportExportResult. Text runs down
 * the page through a local line helper that keeps a running baseline. On success the target is
 * finalized, on failure it is told of the error, and the document is closed on every path.
 */
package com.quarario.app.ui

import android.content.Context
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import com.quarario.app.util.AppLogger

private const val SALARY_SLIP_EXPORT_TAG = "SalarySlipExport"

/**
 * Writes one salary slip as an A4 PDF into Downloads: the organisation, the member and the period,
 * each component, the totals and the member's attendance figures.
 */
fun exportSalarySlipAsPdf(
    context: Context,
    slip: SalarySlipServerUi,
    schoolName: String,
    userStats: AttendanceStatUi
): ReportExportResult {
    // The millisecond timestamp keeps two exports of the same slip and period from sharing a name.
    val filename = "slip_gaji_${slip.staffUsername.toFileSlug()}_${slip.periodKey.toFileSlug()}_${System.currentTimeMillis()}.pdf"
    // Without a target, nothing is drawn and the failure result returns at once.
    val target = createBackupExportTarget(context, filename, "application/pdf")
        ?: return ReportExportResult(false, "Gagal membuat file slip gaji.")
    val document = PdfDocument()
    try {
        // 595 by 842 points is A4 at 72 points per inch; the last argument is the page number.
        val page = document.startPage(PdfDocument.PageInfo.Builder(595, 842, 1).create())
        val canvas = page.canvas
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 11f }
        val bold = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 11f; isFakeBoldText = true }
        val title = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 18f; isFakeBoldText = true }
        var y = 48f
        // Draws at the 40-point left margin on the current baseline y, then moves y down by step.
        // The title at 48 advances 26 to 74, where the organisation name goes, and the next line
        // lands at 92.
        fun line(text: String, font: Paint = paint, step: Float = 18f) {
            canvas.drawText(text, 40f, y, font)
            y += step
        }
        line("Slip Gaji", title, 26f)
        line(schoolName, bold)
        line("Nama: ${slip.staffName.ifBlank { slip.staffUsername }} (${slip.staffUsername})")
        line("Jabatan: ${slip.jabatan.ifBlank { "-" }}")
        line("Periode: ${slip.periodKey} | ID penggajian: ${slip.payrollRunId.ifBlank { "-" }}")
        // With no positive paid time, this line is left out and everything below it moves up 18
        // points.
        if (slip.paidAtMs > 0L) line("Dibayar: ${slip.paidAtMs.toDateTimeLabel()}")
        y += 8f
        line("Rincian Komponen", bold)
        slip.components.forEach { component -> line("${component.name}: ${component.amount.toRupiah()}") }
        y += 8f
        line("Total pendapatan: ${slip.totalPendapatan.toRupiah()}")
        line("Total potongan: ${slip.totalPotongan.toRupiah()}")
        line("Gaji bersih: ${slip.gajiBersih.toRupiah()}", bold)
        y += 8f
        line("Statistik Presensi", bold)
        line("Masuk: ${userStats.masuk} | Pulang: ${userStats.pulang} | Kegiatan: ${userStats.kegiatan}")
        line("Ontime: ${userStats.onTime} | Telat: ${userStats.telat}")
        // The page must be finished before writeTo, which PdfDocument rejects while a page is
        // still open.
        document.finishPage(page)
        document.writeTo(target.outputStream)
        target.outputStream.close()
        target.finalizeWrite()
        return ReportExportResult(
            success = true,
            message = "Slip gaji berhasil disimpan.",
            exportedFile = ExportedReportFile(uri = target.uri, mimeType = target.mimeType, locationLabel = target.locationLabel)
        )
    } catch (error: Throwable) {
        // Any Throwable from the drawing or writing above ends here. The close is wrapped so that
        // a second failure cannot replace the one reported.
        AppLogger.w(SALARY_SLIP_EXPORT_TAG, "exportSalarySlipAsPdf failed", error)
        runCatching { target.outputStream.close() }
        target.onError()
        return ReportExportResult(false, "Gagal membuat PDF slip gaji: ${error.message.orEmpty()}")
    } finally {
        // Runs after both returns, so the document's resources are released whatever the outcome.
        document.close()
    }
}
