/*
 * Draws one transaction onto a single PdfDocument page with Canvas text calls, streams it into the
 * target from createBackupExportTarget and reports the outcome as a ReportExportResult. Drawing
 * moves down the page with a running baseline y, and every step adds a fixed gap, so all content
 * goes on one page. The target is opened first; then the page is finished and written, the stream
 * is closed and the target finalized. Any throwable instead closes the stream and calls onError,
 * and the document is closed on every path.
 */
package com.quarario.app.ui

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import com.quarario.app.data.TransactionRecord
import com.quarario.app.data.TransactionType
import com.quarario.app.util.AppLogger

private const val TRANSACTION_RECEIPT_TAG = "TransactionReceipt"

/**
 * Writes one transaction as a one-page PDF receipt (A5 portrait) to Downloads: the organisation's
 * header, the receipt number, date, type, description, category, source, destination, amount and
 * who recorded it.
 */
fun exportTransactionReceiptAsPdf(
    context: Context,
    transaction: TransactionRecord,
    organizationMode: String,
    schoolName: String,
    schoolAddress: String,
    schoolPhone: String,
    schoolEmail: String
): ReportExportResult {
    // The id and the current time both go into the name, so repeated exports of one transaction
    // are told apart by their time.
    val filename = "kuitansi_${transaction.id}_${System.currentTimeMillis().toFileTimestamp()}.pdf"
    // A null target means no file could be made, so this returns failure before any PdfDocument
    // exists and there is nothing to close.
    val target = createBackupExportTarget(context, filename, "application/pdf")
        ?: return ReportExportResult(false, "Gagal membuat file kuitansi.")
    val document = PdfDocument()
    try {
        // 420 by 595 points is A5 at 72 points per inch.
        val pageWidth = 420
        val pageHeight = 595
        val margin = 32f
        val title = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 16f; isFakeBoldText = true; color = Color.rgb(31, 41, 55) }
        val bold = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 10f; isFakeBoldText = true }
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 10f }
        val small = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 8.5f; color = Color.rgb(75, 85, 99) }
        val line = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 0.8f; color = Color.rgb(148, 163, 184) }
        val page = document.startPage(PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1).create())
        val canvas = page.canvas
        // y is a text baseline. With both header lines present, y reaches 148 at the first row,
        // and seven rows of 16 bring it to 260. The amount then lands at 288 and the print time at
        // 336, well inside the 595-point page.
        var y = margin + 8f

        // A blank school name falls back to organizationNoun for the mode.
        canvas.drawText(schoolName.ifBlank { organizationNoun(organizationMode) }, margin, y, title)
        y += 16f
        // Phone and email share one line joined by " | ", and a blank one is dropped. A line left
        // blank is skipped without moving y, so with only an email there is one header line, drawn
        // at y 56.
        listOf(schoolAddress, listOf(schoolPhone, schoolEmail).filter { it.isNotBlank() }.joinToString(" | "))
            .filter { it.isNotBlank() }
            .forEach { text ->
                canvas.drawText(text, margin, y, small)
                y += 12f
            }
        y += 4f
        canvas.drawLine(margin, y, pageWidth - margin, y, line)
        y += 24f
        canvas.drawText("KUITANSI", margin, y, title)
        y += 18f
        canvas.drawText("No. TRX-${transaction.id}", margin, y, small)
        y += 22f

        val typeLabel = when (transaction.type) {
            TransactionType.INCOME -> "Pemasukan"
            TransactionType.EXPENSE -> "Pengeluaran"
            TransactionType.TRANSFER -> "Transfer"
        }
        val rows = listOf(
            "Tanggal" to transaction.timestamp.toDateTimeLabel(),
            "Jenis" to typeLabel,
            "Keterangan" to transaction.title,
            "Kategori" to transaction.category.ifBlank { "-" },
            "Dari" to transaction.sourceDetail.ifBlank { "-" },
            "Ke" to transaction.destinationDetail.ifBlank { "-" },
            "Dicatat oleh" to transaction.inputByName.ifBlank { transaction.inputByUsername }.ifBlank { "-" }
        )
        rows.forEach { (label, value) ->
            canvas.drawText(label, margin, y, paint)
            // Values start 90 points right of the labels, so they line up in one column.
            canvas.drawText(": $value", margin + 90f, y, paint)
            y += 16f
        }
        y += 8f
        canvas.drawLine(margin, y, pageWidth - margin, y, line)
        y += 20f
        canvas.drawText("Jumlah", margin, y, bold)
        canvas.drawText(transaction.amount.toRupiah(), margin + 90f, y, title)
        y += 48f
        canvas.drawText("Dicetak ${System.currentTimeMillis().toDateTimeLabel()}", margin, y, small)

        // The page must be finished before writeTo, or it is not part of the written document.
        document.finishPage(page)
        document.writeTo(target.outputStream)
        // Closed before finalizeWrite so the entry becomes visible only after all bytes are flushed.
        target.outputStream.close()
        target.finalizeWrite()
        return ReportExportResult(
            success = true,
            message = "Kuitansi berhasil disimpan: ${target.locationLabel}",
            exportedFile = ExportedReportFile(
                uri = target.uri,
                mimeType = target.mimeType,
                locationLabel = target.locationLabel
            )
        )
    } catch (error: Throwable) {
        AppLogger.w(TRANSACTION_RECEIPT_TAG, "exportTransactionReceiptAsPdf failed", error)
        // Errors from close are swallowed so that onError still runs.
        runCatching { target.outputStream.close() }
        // Removes the partly written entry so no broken PDF is left behind.
        target.onError()
        return ReportExportResult(false, "Gagal membuat PDF kuitansi: ${error.message.orEmpty()}")
    } finally {
        // Runs after the success return as well as after a failure, so the document is always
        // released.
        document.close()
    }
}
