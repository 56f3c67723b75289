/*
 * Renders staff ID cards ("cocards") for a list of users onto an Android Canvas and saves them
 * either as one multi-card PDF or as one PNG per user and orientation, then optionally shares the
 * PNGs. Both export entry points decode the shared background image and organization logo once,
 * pass them unchanged to drawStaffCocard for every card, and recycle them only when all cards are
 * drawn. Each card is first written to a temporary file in the cache directory, checked for
 * readability, and then copied to a target from createStaffCocardTarget, which is MediaStore on
 * API 29+ and app-specific external storage before that. Drawing works in a fixed reference
 * coordinate space (260×164 landscape, 164×260 portrait) that is scaled to whatever bounds the
 * caller gives.
 */
package com.quarario.app.ui

import android.content.ClipData
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.util.Base64

import androidx.core.content.FileProvider

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.quarario.app.data.AppUserRecord
import com.quarario.app.util.AppLogger

import java.io.File
import java.util.ArrayList
import java.util.EnumMap
import java.util.Locale

import kotlin.math.cos
import kotlin.math.sin

import org.json.JSONObject

/**
 * Log tag shared by every warning written from the export, share, decode and storage helpers
 * below.
 */
private const val STAFF_COCARD_EXPORT_TAG = "StaffCocardExport"

/**
 * Typefaces are created once at class-load time and reused by every Paint, so drawing many cards
 * does not create a typeface per card.
 */
private val COCARD_REGULAR_TYPEFACE: Typeface = Typeface.create("sans-serif", Typeface.NORMAL)

private val COCARD_MEDIUM_TYPEFACE: Typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)

/**
 * Lays out all selected users on A4-sized PDF pages, validates the PDF, and copies it to public
 * storage, returning a user-facing result message in Indonesian. The page grid depends on
 * exportOrientation: four landscape cards, two portrait cards, or two landscape/portrait pairs per
 * page. Any exception after the temp file exists is caught, logged, and turned into a failure
 * result, and the finally block always releases the document, bitmaps and temp file.
 */
fun exportStaffCocardPdf(

    context: Context,

    organizationName: String,

    organizationAddress: String = "",

    organizationLogoBase64: String = "",

    organizationMode: String,

    accountId: String,

    users: List<AppUserRecord>,

    template: StaffCocardTemplate,

    backgroundImageUri: String = "",

    exportOrientation: StaffCocardExportOrientation = StaffCocardExportOrientation.BOTH

): ReportExportResult {

    // An empty selection returns before any file, bitmap or document is created, so there is
    // nothing to clean up.
    if (users.isEmpty()) {

        return ReportExportResult(false, "Tidak ada user yang dipilih untuk cocard.")

    }

    // The timestamp suffix keeps repeated exports for the same account from producing the same
    // display name; a blank or fully stripped account id falls back to the fixed default passed to
    // toSafeFilename.
    val displayName = "cocard_staff_${accountId.toSafeFilename("cybertren")}_${System.currentTimeMillis()}.pdf"

    // A failure to create the temp file returns straight away, because nothing has been allocated
    // yet.
    val tempFile = runCatching {

        File.createTempFile("cocard_staff_", ".pdf", context.cacheDir)

    }.getOrElse { throwable ->

        return ReportExportResult(

            success = false,

            message = "Gagal menyiapkan PDF sementara: ${throwable.message.orEmpty()}"

        )

    }

    // A blank URI yields a null background and cards then get the hexagon pattern, while a
    // non-blank URI that cannot be decoded is treated as a user error just below.
    val backgroundBitmap = decodeCocardBackground(context, backgroundImageUri)

    val organizationLogoBitmap = decodeCocardImageBase64(organizationLogoBase64)

    // This early return sits before the try/finally, so the logo bitmap and temp file are released
    // by hand here; the background is already null.
    if (backgroundImageUri.isNotBlank() && backgroundBitmap == null) {

        organizationLogoBitmap?.recycle()

        tempFile.delete()

        return ReportExportResult(

            success = false,

            message = "Gambar background tidak dapat dibaca. Pilih file JPG atau PNG lain."

        )

    }

    val pdfDocument = PdfDocument()

    // 595 × 842 is the A4 page size in PDF points, and all card positions below are computed in
    // these units.
    val pageWidth = 595

    val pageHeight = 842

    return try {

        val margin = 28f

        // BOTH shows two cards per user (one landscape, one portrait) side by side, so only two
        // users fit per page, the same as portrait-only.
        val cardsPerPage = when (exportOrientation) {

            StaffCocardExportOrientation.HORIZONTAL -> 4

            StaffCocardExportOrientation.VERTICAL,

            StaffCocardExportOrientation.BOTH -> 2

        }

        // Card sides follow the 1.586 ID-card aspect ratio.
        val horizontalCardWidth = 260f

        // 260 / 1.586 ≈ 163.9, so a landscape card is 260 × 163.9 and a portrait card (below) is
        // 163.9 × 260.
        val horizontalCardHeight = horizontalCardWidth / 1.586f

        val verticalCardHeight = 260f

        val verticalCardWidth = verticalCardHeight / 1.586f

        val bothGap = 18f

        // Total width of a landscape+portrait pair: 260 + 163.9 + 18 ≈ 441.9, which is later
        // centred on the 595-wide page.
        val bothWidth = horizontalCardWidth + verticalCardWidth + bothGap

        // chunked splits users into page-sized groups, so 5 users with 4 per page give pages of 4
        // and 1; PDF page numbers start at 1.
        users.chunked(cardsPerPage).forEachIndexed { pageIndex, pageUsers ->

            val pageInfo = PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageIndex + 1).create()

            val page = pdfDocument.startPage(pageInfo)

            val canvas = page.canvas

            // Fills the page white so the area around the cards is opaque and not transparent.
            canvas.drawColor(Color.WHITE)

            pageUsers.forEachIndexed { index, user ->

                when (exportOrientation) {

                    StaffCocardExportOrientation.HORIZONTAL -> {

                        // Centres a landscape card horizontally: (595 − 260) / 2 = 167.5.
                        val left = (pageWidth - horizontalCardWidth) / 2f

                        // Cards stack down the page with a 28-point gap: tops at 48, 239.9, 431.8
                        // and 623.7, so the fourth card ends near 787.6, inside the 842 height.
                        val top = margin + 20f + index * (horizontalCardHeight + 28f)

                        drawStaffCocard(

                            canvas = canvas,

                            bounds = RectF(

                                left,

                                top,

                                left + horizontalCardWidth,

                                top + horizontalCardHeight

                            ),

                            organizationName = organizationName,

                            organizationAddress = organizationAddress,

                            organizationLogoBitmap = organizationLogoBitmap,

                            organizationMode = organizationMode,

                            accountId = accountId,

                            user = user,

                            template = template,

                            orientation = StaffCocardOrientation.HORIZONTAL,

                            backgroundBitmap = backgroundBitmap

                        )

                    }

                    StaffCocardExportOrientation.VERTICAL -> {

                        // Centres a portrait card: (595 − 163.9) / 2 ≈ 215.5.
                        val left = (pageWidth - verticalCardWidth) / 2f

                        // Two portrait cards per page: tops at 110 and 440, bottoms at 370 and
                        // 700.
                        val top = margin + 82f + index * (verticalCardHeight + 70f)

                        drawStaffCocard(

                            canvas = canvas,

                            bounds = RectF(

                                left,

                                top,

                                left + verticalCardWidth,

                                top + verticalCardHeight

                            ),

                            organizationName = organizationName,

                            organizationAddress = organizationAddress,

                            organizationLogoBitmap = organizationLogoBitmap,

                            organizationMode = organizationMode,

                            accountId = accountId,

                            user = user,

                            template = template,

                            orientation = StaffCocardOrientation.VERTICAL,

                            backgroundBitmap = backgroundBitmap

                        )

                    }

                    StaffCocardExportOrientation.BOTH -> {

                        // Rows are spaced by the taller portrait height plus 34: tops at 64 and
                        // 358, with the shorter landscape card sharing the same top edge.
                        val top = margin + 36f + index * (verticalCardHeight + 34f)

                        // Left edge of the pair: (595 − 441.9) / 2 ≈ 76.5; the landscape card
                        // starts here and the portrait card starts 18 points after it.
                        val pairLeft = (pageWidth - bothWidth) / 2f

                        drawStaffCocard(

                            canvas = canvas,

                            bounds = RectF(

                                pairLeft,

                                top,

                                pairLeft + horizontalCardWidth,

                                top + horizontalCardHeight

                            ),

                            organizationName = organizationName,

                            organizationAddress = organizationAddress,

                            organizationLogoBitmap = organizationLogoBitmap,

                            organizationMode = organizationMode,

                            accountId = accountId,

                            user = user,

                            template = template,

                            orientation = StaffCocardOrientation.HORIZONTAL,

                            backgroundBitmap = backgroundBitmap

                        )

                        // The portrait half of the pair, placed to the right of the landscape card
                        // with the bothGap spacing.
                        drawStaffCocard(

                            canvas = canvas,

                            bounds = RectF(

                                pairLeft + horizontalCardWidth + bothGap,

                                top,

                                pairLeft + horizontalCardWidth + bothGap + verticalCardWidth,

                                top + verticalCardHeight

                            ),

                            organizationName = organizationName,

                            organizationAddress = organizationAddress,

                            organizationLogoBitmap = organizationLogoBitmap,

                            organizationMode = organizationMode,

                            accountId = accountId,

                            user = user,

                            template = template,

                            orientation = StaffCocardOrientation.VERTICAL,

                            backgroundBitmap = backgroundBitmap

                        )

                    }

                }

            }

            // Every started page must be finished before the next startPage or writeTo.
            pdfDocument.finishPage(page)

        }

        // The PDF is written to the cache temp file first, so a broken document never reaches
        // shared storage.
        tempFile.outputStream().use { pdfDocument.writeTo(it) }

        // Closed here once writing is done; the close in finally is wrapped in runCatching so a
        // repeated close cannot replace the real result.
        pdfDocument.close()

        // Returning from inside try still runs the finally block, so the temp file and bitmaps are
        // released on this path too.
        if (!isReadablePdf(tempFile)) {

            return ReportExportResult(false, "PDF cocard gagal divalidasi dan tidak disimpan.")

        }

        // A null target means MediaStore insert, stream opening or directory creation failed; that
        // is reported as a failure and is not thrown.
        val target = createStaffCocardTarget(context, displayName, "application/pdf")

            ?: return ReportExportResult(false, "Gagal menyiapkan lokasi penyimpanan PDF cocard.")

        // If the copy or finalize step throws, onError removes the half-written target, and the
        // rethrow reaches the outer catch, which builds the failure result.
        try {

            target.outputStream.use { output -> tempFile.inputStream().use { input -> input.copyTo(output) } }

            target.finalizeWrite()

        } catch (error: Throwable) {

            target.onError()

            throw error

        }

        // The success message names the orientation mode, and exportedFile carries the URI and
        // label the caller can show or share.
        ReportExportResult(

            success = true,

            message = when (exportOrientation) {

                StaffCocardExportOrientation.HORIZONTAL -> "PDF cocard horizontal berhasil dibuat."

                StaffCocardExportOrientation.VERTICAL -> "PDF cocard vertikal berhasil dibuat."

                StaffCocardExportOrientation.BOTH -> "PDF cocard horizontal dan vertikal berhasil dibuat."

            },

            exportedFile = ExportedReportFile(

                uri = target.uri,

                mimeType = target.mimeType,

                locationLabel = target.locationLabel

            )

        )

    } catch (error: Throwable) {

        // Any Throwable, including out-of-memory while drawing, is logged and reported rather than
        // crashing the caller.
        AppLogger.w(STAFF_COCARD_EXPORT_TAG, "exportStaffCocardPdf failed", error)

        ReportExportResult(

            success = false,

            message = "Gagal membuat PDF cocard: ${error.message.orEmpty()}"

        )

    } finally {

        // Cleanup runs on every path after the try begins, so the shared bitmaps are recycled only
        // after every card has been drawn.
        runCatching { pdfDocument.close() }

        backgroundBitmap?.recycle()

        organizationLogoBitmap?.recycle()

        tempFile.delete()

    }

}

/**
 * Writes one PNG per user and per requested orientation, so BOTH with 3 users yields up to 6
 * files. A failure on one item is logged and recorded by name but does not stop the rest. The
 * result counts as successful when at least one PNG was saved.
 */
fun exportStaffCocardPngs(

    context: Context,

    organizationName: String,

    organizationAddress: String = "",

    organizationLogoBase64: String = "",

    organizationMode: String,

    accountId: String,

    users: List<AppUserRecord>,

    template: StaffCocardTemplate,

    backgroundImageUri: String = "",

    exportOrientation: StaffCocardExportOrientation = StaffCocardExportOrientation.BOTH

): StaffCocardPngExportResult {

    // Returns before decoding anything, so there are no bitmaps to recycle on this path.
    if (users.isEmpty()) {

        return StaffCocardPngExportResult(false, "Tidak ada user yang dipilih untuk cocard.")

    }

    val files = mutableListOf<ExportedReportFile>()

    val failures = mutableListOf<String>()

    val backgroundBitmap = decodeCocardBackground(context, backgroundImageUri)

    val organizationLogoBitmap = decodeCocardImageBase64(organizationLogoBase64)

    // Same unreadable-background rule as the PDF export; there is no temp file yet, so only the
    // logo needs releasing.
    if (backgroundImageUri.isNotBlank() && backgroundBitmap == null) {

        organizationLogoBitmap?.recycle()

        return StaffCocardPngExportResult(

            success = false,

            message = "Gambar background tidak dapat dibaca. Pilih file JPG atau PNG lain."

        )

    }

    try {

        // BOTH expands to every StaffCocardOrientation entry, so each user gets one file per
        // orientation the enum declares.
        val outputOrientations = when (exportOrientation) {

            StaffCocardExportOrientation.HORIZONTAL -> listOf(StaffCocardOrientation.HORIZONTAL)

            StaffCocardExportOrientation.VERTICAL -> listOf(StaffCocardOrientation.VERTICAL)

            StaffCocardExportOrientation.BOTH -> StaffCocardOrientation.entries

        }

        // sequence is the 1-based position in the user list and is used only as the filename
        // fallback when a username becomes blank after sanitising.
        users.forEachIndexed { index, user ->

            outputOrientations.forEach { orientation ->

                val file = runCatching {

                    // Exceptions thrown inside exportSingleStaffCocardPng are caught by
                    // runCatching and turned into null, which counts as a failure below.
                    exportSingleStaffCocardPng(

                        context = context,

                        organizationName = organizationName,

                        organizationAddress = organizationAddress,

                        organizationLogoBitmap = organizationLogoBitmap,

                        organizationMode = organizationMode,

                        accountId = accountId,

                        user = user,

                        template = template,

                        orientation = orientation,

                        backgroundBitmap = backgroundBitmap,

                        sequence = index + 1

                    )

                }.onFailure { error ->

                    AppLogger.w(

                        STAFF_COCARD_EXPORT_TAG,

                        "exportStaffCocardPng failed for ${user.username} (${orientation.filenameSuffix})",

                        error

                    )

                }.getOrNull()

                // A null file comes either from a caught exception or from createStaffCocardTarget
                // returning null.
                if (file != null) {

                    files += file

                } else {

                    // Failures are labelled with the full name, or the username when the name is
                    // blank, plus the orientation suffix.
                    failures += "${user.fullName.ifBlank { user.username }} (${orientation.filenameSuffix})"

                }

            }

        }

    } finally {

        // Recycled after the loop so every card, including later orientations, reads the same live
        // bitmaps.
        backgroundBitmap?.recycle()

        organizationLogoBitmap?.recycle()

    }

    // Three outcomes: nothing saved is a failure; all saved gives a plain count; a partial result
    // is still success=true but its message reports both counts, e.g. "4 PNG berhasil dibuat; 2
    // gagal."
    return when {

        files.isEmpty() -> {

            StaffCocardPngExportResult(

                success = false,

                message = "Gagal membuat PNG cocard."

            )

        }

        failures.isEmpty() -> {

            StaffCocardPngExportResult(

                success = true,

                message = "${files.size} PNG cocard berhasil dibuat.",

                exportedFiles = files

            )

        }

        else -> {

            StaffCocardPngExportResult(

                success = true,

                message = "${files.size} PNG berhasil dibuat; ${failures.size} gagal.",

                exportedFiles = files

            )

        }

    }

}

/**
 * Opens the system chooser to share exported PNGs and returns whether the chooser was started. One
 * file goes through shareExportedReport; several files use ACTION_SEND_MULTIPLE.
 */
fun shareStaffCocardPngs(

    context: Context,

    files: List<ExportedReportFile>

): Boolean {

    // An empty list returns false without touching the context.
    if (files.isEmpty()) return false

    if (files.size == 1) {

        return shareExportedReport(context, files.first())

    }

    // putParcelableArrayListExtra needs an ArrayList, so the URIs are copied into one.
    val uris = ArrayList(files.map { it.uri })

    // The URIs are also placed in ClipData because the read-permission flag is granted for URIs
    // carried in the intent's ClipData; EXTRA_STREAM alone is not covered.
    val clipData = ClipData.newUri(context.contentResolver, "Cocard PNG", uris.first()).apply {

        uris.drop(1).forEach { uri -> addItem(ClipData.Item(uri)) }

    }

    val sendIntent = Intent(Intent.ACTION_SEND_MULTIPLE).apply {

        type = "image/png"

        putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)

        this.clipData = clipData

        // Lets the receiving app read the content or FileProvider URIs without holding storage
        // permission.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

    }

    return runCatching {

        context.startActivity(

            Intent.createChooser(sendIntent, "Bagikan cocard PNG").apply {

                // NEW_TASK lets startActivity work when context is not an Activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            }

        )

    }.onFailure { throwable ->

        AppLogger.w(STAFF_COCARD_EXPORT_TAG, "shareStaffCocardPngs failed", throwable)

    }.isSuccess

}

/**
 * Renders one card into an ARGB bitmap, encodes it as PNG to a cache temp file, validates it, and
 * copies it to shared storage. It returns null only when no storage target can be created; every
 * other failure throws to the caller. The bitmap and temp file are released in finally on both
 * paths.
 */
private fun exportSingleStaffCocardPng(

    context: Context,

    organizationName: String,

    organizationAddress: String,

    organizationLogoBitmap: Bitmap?,

    organizationMode: String,

    accountId: String,

    user: AppUserRecord,

    template: StaffCocardTemplate,

    orientation: StaffCocardOrientation,

    backgroundBitmap: Bitmap?,

    sequence: Int

): ExportedReportFile? {

    // The canvas is 324 × 216 units for landscape and swapped for portrait; the card is then inset
    // by 16 on every side.
    val pageWidth = when (orientation) {

        StaffCocardOrientation.HORIZONTAL -> 324f

        StaffCocardOrientation.VERTICAL -> 216f

    }

    val pageHeight = when (orientation) {

        StaffCocardOrientation.HORIZONTAL -> 216f

        StaffCocardOrientation.VERTICAL -> 324f

    }

    // Drawing happens in card units, and the canvas is scaled ×3, so a landscape PNG is 972 × 648
    // pixels and a portrait one 648 × 972.
    val exportScale = 3f

    val bitmap = Bitmap.createBitmap(

        (pageWidth * exportScale).toInt(),

        (pageHeight * exportScale).toInt(),

        Bitmap.Config.ARGB_8888

    )

    val tempFile = File.createTempFile("cocard_staff_", ".png", context.cacheDir)

    try {

        val canvas = Canvas(bitmap)

        canvas.drawColor(Color.WHITE)

        // Scaling after the white fill but before drawing means every later coordinate is in the
        // 324 × 216 unit space.
        canvas.scale(exportScale, exportScale)

        // Bounds 16..308 × 16..200 give 292 × 184; drawStaffCocard picks scale min(292/260,
        // 184/164) ≈ 1.122 and centres the card in that box.
        drawStaffCocard(

            canvas = canvas,

            bounds = RectF(16f, 16f, pageWidth - 16f, pageHeight - 16f),

            organizationName = organizationName,

            organizationAddress = organizationAddress,

            organizationLogoBitmap = organizationLogoBitmap,

            organizationMode = organizationMode,

            accountId = accountId,

            user = user,

            template = template,

            orientation = orientation,

            backgroundBitmap = backgroundBitmap

        )

        // Quality 100 is ignored by the lossless PNG encoder; a false return means the encoder
        // failed and is turned into an exception.
        tempFile.outputStream().use { output ->

            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)) {

                throw IllegalStateException("Encoder PNG gagal.")

            }

        }

        // Checks that the written file decodes as a PNG with positive size before anything is
        // published.
        if (!isReadablePng(tempFile)) {

            throw IllegalStateException("PNG gagal divalidasi.")

        }

        // Username-based names keep files from different users apart, e.g. "Budi.S" becomes
        // "budi.s"; a blank result uses "staff_<sequence>".
        val pageTag = user.username.toSafeFilename("staff_${sequence}")

        val displayName = "cocard_${accountId.toSafeFilename("cybertren")}_${pageTag}_${orientation.filenameSuffix}_${System.currentTimeMillis()}.png"

        // Returning null from inside try still runs finally, so the bitmap and temp file are
        // released.
        val target = createStaffCocardTarget(context, displayName, "image/png") ?: return null

        // On a copy or finalize failure the partial target is removed before the exception goes on
        // to the caller.
        try {

            target.outputStream.use { output -> tempFile.inputStream().use { input -> input.copyTo(output) } }

            target.finalizeWrite()

        } catch (error: Throwable) {

            target.onError()

            throw error

        }

        return ExportedReportFile(

            uri = target.uri,

            mimeType = target.mimeType,

            locationLabel = target.locationLabel

        )

    } finally {

        bitmap.recycle()

        tempFile.delete()

    }

}

/**
 * Draws one landscape card scaled to fit bounds, or hands the whole job to drawVerticalStaffCocard
 * for portrait. The layout is written in a 260 × 164 reference space; translate and scale map it
 * into bounds, and the outer save/restore pair returns the canvas to its incoming state.
 * Background, photo, logo and QR are drawn in a fixed order so later layers sit on top.
 */
private fun drawStaffCocard(

    canvas: Canvas,

    bounds: RectF,

    organizationName: String,

    organizationAddress: String,

    organizationLogoBitmap: Bitmap?,

    organizationMode: String,

    accountId: String,

    user: AppUserRecord,

    template: StaffCocardTemplate,

    orientation: StaffCocardOrientation,

    backgroundBitmap: Bitmap?

) {

    // Portrait cards use a separate layout, so this function returns right after delegating.
    if (orientation == StaffCocardOrientation.VERTICAL) {

        drawVerticalStaffCocard(

            canvas = canvas,

            bounds = bounds,

            organizationName = organizationName,

            organizationAddress = organizationAddress,

            organizationLogoBitmap = organizationLogoBitmap,

            organizationMode = organizationMode,

            accountId = accountId,

            user = user,

            template = template,

            backgroundBitmap = backgroundBitmap

        )

        return

    }

    // The primary and accent colours depend on the template, while the dark accent, pale fill and
    // text colours are shared by all templates.
    val primaryColor = when (template) {

        StaffCocardTemplate.CLASSIC -> Color.rgb(17, 111, 180)

        StaffCocardTemplate.BOLD -> Color.rgb(3, 133, 190)

        StaffCocardTemplate.MINIMAL -> Color.rgb(15, 91, 150)

    }

    val accentColor = when (template) {

        StaffCocardTemplate.CLASSIC -> Color.rgb(12, 151, 210)

        StaffCocardTemplate.BOLD -> Color.rgb(0, 181, 226)

        StaffCocardTemplate.MINIMAL -> Color.rgb(44, 151, 202)

    }

    val darkAccentColor = Color.rgb(13, 79, 137)

    val paleAccent = Color.rgb(229, 245, 252)

    val textColor = Color.rgb(24, 37, 54)

    val mutedTextColor = Color.rgb(91, 107, 124)

    val refWidth = 260f

    val refHeight = 164f

    // Uniform scaling keeps the card's proportions: a 260 × 163.9 PDF slot gives min(1.0, 0.9995)
    // ≈ 0.9995, and the leftover space is split evenly by startX and startY.
    val scale = minOf(bounds.width() / refWidth, bounds.height() / refHeight)

    val renderedWidth = refWidth * scale

    val renderedHeight = refHeight * scale

    val startX = bounds.left + (bounds.width() - renderedWidth) / 2f

    val startY = bounds.top + (bounds.height() - renderedHeight) / 2f

    // Matched by the restore at the end of the function; every coordinate between them is in
    // reference units.
    canvas.save()

    canvas.translate(startX, startY)

    canvas.scale(scale, scale)

    val localBounds = RectF(0f, 0f, refWidth, refHeight)

    val cardPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {

        color = Color.WHITE

        style = Paint.Style.FILL

    }

    val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {

        color = Color.rgb(207, 220, 230)

        style = Paint.Style.STROKE

        strokeWidth = 1f

    }

    val accentPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {

        color = primaryColor

        style = Paint.Style.FILL

    }

    val palePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {

        color = paleAccent

        style = Paint.Style.FILL

    }

    val organizationNamePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {

        color = primaryColor

        textSize = 10.5f

        typeface = COCARD_MEDIUM_TYPEFACE

    }

    val organizationAddressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {

        color = mutedTextColor

        textSize = 6.2f

        typeface = COCARD_REGULAR_TYPEFACE

    }

    val namePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {

        color = textColor

        textSize = 12.5f

        typeface = COCARD_MEDIUM_TYPEFACE

    }

    val rolePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {

        color = textColor

        textSize = 7.4f

        typeface = COCARD_REGULAR_TYPEFACE

    }

    val detailPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {

        color = textColor

        textSize = 6.8f

        typeface = COCARD_REGULAR_TYPEFACE

    }

    val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {

        color = mutedTextColor

        textSize = 5.5f

        typeface = COCARD_MEDIUM_TYPEFACE

    }

    // The white rounded base stays visible under the hexagon pattern and shows through the partly
    // transparent veil.
    canvas.drawRoundRect(localBounds, 11f, 11f, cardPaint)

    canvas.save()

    // The clip keeps the background or pattern inside the rounded corners; it is removed by the
    // restore below, before the border and content.
    val cardClip = Path().apply { addRoundRect(localBounds, 11f, 11f, Path.Direction.CW) }

    canvas.clipPath(cardClip)

    // A background image replaces the hexagons and side bar entirely; the two decorations never
    // appear together.
    if (backgroundBitmap != null) {

        drawBitmapCover(canvas, backgroundBitmap, localBounds)

        // Alpha 172 of 255 (about 67%) white over the image keeps the dark text readable on a busy
        // background.
        val veilPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {

            color = Color.argb(172, 255, 255, 255)

            style = Paint.Style.FILL

        }

        canvas.drawRect(localBounds, veilPaint)

    } else {

        // Some hexagon centres sit past the card edge (y −3, x 264, y 165), and the clip set above
        // trims them to the rounded shape.
        drawCocardHexagonPattern(

            canvas = canvas,

            primary = primaryColor,

            secondary = accentColor,

            dark = darkAccentColor

        )

        // A 5-unit primary-colour strip on the left edge, drawn only in the no-background style.
        canvas.drawRect(0f, 0f, 5f, refHeight, accentPaint)

    }

    canvas.restore()

    // Drawn after the restore so the full stroke width shows and is not half cut off by the clip.
    canvas.drawRoundRect(localBounds, 11f, 11f, borderPaint)

    // A 60 × 60 square, so the oval is a circle; the pale fill shows behind the initials when
    // there is no photo.
    val photoRect = RectF(12f, 14f, 72f, 74f)

    canvas.drawOval(photoRect, palePaint)

    // The photo is decoded again for every card and recycled right after drawing, unlike the
    // shared logo and background.
    val photo = decodeUserPhoto(user.photoBase64)

    if (photo != null) {

        canvas.save()

        val circle = Path().apply { addOval(photoRect, Path.Direction.CW) }

        canvas.clipPath(circle)

        // The photo is stretched into the square with no crop, so a non-square photo is distorted
        // before the circular clip.
        canvas.drawBitmap(photo, null, photoRect, null)

        canvas.restore()

        photo.recycle()

    } else {

        val initialsPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {

            color = primaryColor

            textSize = 16f

            typeface = COCARD_MEDIUM_TYPEFACE

            textAlign = Paint.Align.CENTER

        }

        // +6 moves the baseline down so the 16-unit initials look vertically centred in the
        // circle.
        canvas.drawText(

            initials(user.fullName),

            photoRect.centerX(),

            photoRect.centerY() + 6f,

            initialsPaint

        )

    }

    // 26 × 26 logo box in the header, with the organization name and address to its right at x =
    // 112.
    val logoRect = RectF(80f, 10f, 106f, 36f)

    drawCocardOrganizationLogo(

        canvas = canvas,

        bitmap = organizationLogoBitmap,

        bounds = logoRect,

        organizationName = organizationName,

        primaryColor = primaryColor,

        paleColor = paleAccent

    )

    // Text is cut with an ellipsis to the space left before the card edge: 112 + 134 = 246 of 260.
    canvas.drawText(

        organizationName.ifBlank { "Cybertren" }.fitCocardText(organizationNamePaint, 134f),

        112f,

        20f,

        organizationNamePaint

    )

    canvas.drawText(

        organizationAddress.ifBlank { "Alamat belum diisi" }

            .fitCocardText(organizationAddressPaint, 134f),

        112f,

        31f,

        organizationAddressPaint

    )

    canvas.drawText(

        (user.fullName.ifBlank { user.username }).fitCocardText(namePaint, 164f),

        82f,

        58f,

        namePaint

    )

    // Turns the role enum name into display text, e.g. SUPER_ADMIN → "Super admin", using
    // Indonesian locale rules; the leading space is kept as part of the drawn string.
    canvas.drawText(

        " ${user.role.name.replace('_', ' ').lowercase(Locale("id", "ID")).replaceFirstChar { it.titlecase(Locale("id", "ID")) }}".fitCocardText(rolePaint, 158f),

        82f,

        71f,

        rolePaint

    )

    // The QR encodes a small JSON object with the username, full name and account id; org.json
    // escapes quotes and other special characters in these values.
    val payload = JSONObject().apply {

        put("username", user.username)

        put("nama", user.fullName)

        put("akunid", accountId)

    }.toString()

    // A 72 × 72 QR bitmap drawn into a 74 × 74 rectangle, so it is scaled up slightly.
    val qrBitmap = generateQrBitmap(payload, 72)

    // A white rounded backing keeps the QR quiet zone white over a background image; the bitmap is
    // then inset by 1 and the border drawn on top.
    val qrRect = RectF(10f, 79f, 86f, 155f)

    canvas.drawRoundRect(

        qrRect,

        7f,

        7f,

        Paint(Paint.ANTI_ALIAS_FLAG).apply {

            color = Color.WHITE

            style = Paint.Style.FILL

        }

    )

    canvas.drawBitmap(qrBitmap, null, RectF(11f, 80f, 85f, 154f), null)

    canvas.drawRoundRect(qrRect, 7f, 7f, borderPaint)

    qrBitmap.recycle()

    // The detail column starts at x = 91, right of the QR, and each value is cut to 153 units so
    // it ends near x = 244.
    canvas.drawText(

        "HP     : ${user.phoneNumber.ifBlank { "-" }}".fitCocardText(detailPaint, 153f),

        91f,

        96f,

        detailPaint

    )

    canvas.drawText(

        "@mail : ${user.email.ifBlank { "-" }}".fitCocardText(detailPaint, 153f),

        91f,

        111f,

        detailPaint

    )

    // The address uses the smaller muted label paint rather than detailPaint, so more characters
    // fit before the cut.
    canvas.drawText("Alamat : ${user.address.ifBlank { "-" }}".fitCocardText(labelPaint, 153f), 91f, 126f, labelPaint)

    // Pairs with the save at the start, dropping the translate and scale before the next card.
    canvas.restore()

}

/**
 * Portrait version of the card in a 164 × 260 reference space. The logo and organization text sit
 * at the top, then a centred photo, name and role, then the QR on the left with contact details
 * wrapped to its right. Unlike the landscape card, phone, email and address wrap over several
 * lines, and each block's position depends on how many lines the one above used.
 */
private fun drawVerticalStaffCocard(

    canvas: Canvas,

    bounds: RectF,

    organizationName: String,

    organizationAddress: String,

    organizationLogoBitmap: Bitmap?,

    organizationMode: String,

    accountId: String,

    user: AppUserRecord,

    template: StaffCocardTemplate,

    backgroundBitmap: Bitmap?

) {

    val primaryColor = when (template) {

        StaffCocardTemplate.CLASSIC -> Color.rgb(17, 111, 180)

        StaffCocardTemplate.BOLD -> Color.rgb(3, 133, 190)

        StaffCocardTemplate.MINIMAL -> Color.rgb(15, 91, 150)

    }

    val accentColor = when (template) {

        StaffCocardTemplate.CLASSIC -> Color.rgb(12, 151, 210)

        StaffCocardTemplate.BOLD -> Color.rgb(0, 181, 226)

        StaffCocardTemplate.MINIMAL -> Color.rgb(44, 151, 202)

    }

    val darkAccentColor = Color.rgb(13, 79, 137)

    val paleAccent = Color.rgb(229, 245, 252)

    val textColor = Color.rgb(24, 37, 54)

    val mutedTextColor = Color.rgb(91, 107, 124)

    val refWidth = 164f

    val refHeight = 260f

    // The same fit-and-centre scaling as the landscape card; for the 163.9 × 260 PDF slot, scale ≈
    // min(0.9995, 1.0).
    val scale = minOf(bounds.width() / refWidth, bounds.height() / refHeight)

    val renderedWidth = refWidth * scale

    val renderedHeight = refHeight * scale

    val startX = bounds.left + (bounds.width() - renderedWidth) / 2f

    val startY = bounds.top + (bounds.height() - renderedHeight) / 2f

    canvas.save()

    canvas.translate(startX, startY)

    canvas.scale(scale, scale)

    val localBounds = RectF(0f, 0f, refWidth, refHeight)

    val cardPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {

        color = Color.WHITE

        style = Paint.Style.FILL

    }

    val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {

        color = Color.rgb(207, 220, 230)

        style = Paint.Style.STROKE

        strokeWidth = 1f

    }

    val orgNamePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {

        color = primaryColor

        textSize = 10.5f

        typeface = COCARD_MEDIUM_TYPEFACE

        textAlign = Paint.Align.LEFT

    }

    val orgAddressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {

        color = mutedTextColor

        textSize = 5.6f

        typeface = COCARD_REGULAR_TYPEFACE

        textAlign = Paint.Align.LEFT

    }

    val namePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {

        color = textColor

        textSize = 12.5f

        typeface = COCARD_MEDIUM_TYPEFACE

        textAlign = Paint.Align.CENTER

    }

    val rolePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {

        color = mutedTextColor

        textSize = 7.4f

        typeface = COCARD_REGULAR_TYPEFACE

        textAlign = Paint.Align.CENTER

    }

    val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {

        color = mutedTextColor

        textSize = 5.0f

        typeface = COCARD_MEDIUM_TYPEFACE

    }

    val detailPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {

        color = textColor

        textSize = 5.8f

        typeface = COCARD_REGULAR_TYPEFACE

    }

    canvas.drawRoundRect(localBounds, 11f, 11f, cardPaint)

    canvas.save()

    val cardClip = Path().apply { addRoundRect(localBounds, 11f, 11f, Path.Direction.CW) }

    canvas.clipPath(cardClip)

    // The background/veil or hexagon choice is the same as the landscape card, drawn inside a
    // rounded clip.
    if (backgroundBitmap != null) {

        drawBitmapCover(canvas, backgroundBitmap, localBounds)

        val veilPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {

            color = Color.argb(172, 255, 255, 255)

            style = Paint.Style.FILL

        }

        canvas.drawRect(localBounds, veilPaint)

    } else {

        drawVerticalCocardHexagonPattern(

            canvas = canvas,

            primary = primaryColor,

            secondary = accentColor,

            dark = darkAccentColor

        )

        val topBarPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {

            color = primaryColor

            style = Paint.Style.FILL

        }

        // Here the plain-style strip runs across the top edge instead of down the left side.
        canvas.drawRect(0f, 0f, refWidth, 5f, topBarPaint)

    }

    canvas.restore()

    canvas.drawRoundRect(localBounds, 11f, 11f, borderPaint)

    // The logo box is at the top-left, with the organization text starting at x = 44 and cut at
    // 112 units, ending at 156 of 164.
    val logoRect = RectF(12f, 9f, 38f, 35f)

    drawCocardOrganizationLogo(

        canvas = canvas,

        bitmap = organizationLogoBitmap,

        bounds = logoRect,

        organizationName = organizationName,

        primaryColor = primaryColor,

        paleColor = paleAccent

    )

    canvas.drawText(

        organizationName.ifBlank { "Cybertren" }.fitCocardText(orgNamePaint, 112f),

        44f, 20f, orgNamePaint

    )

    canvas.drawText(

        organizationAddress.ifBlank { "Alamat belum diisi" }.fitCocardText(orgAddressPaint, 112f),

        44f, 31f, orgAddressPaint

    )

    // A 70 × 70 circle centred on x = 82, half the card width, so it lines up with the centred
    // name and role.
    val photoRect = RectF(47f, 45f, 117f, 115f)

    canvas.drawOval(photoRect, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = paleAccent; style = Paint.Style.FILL })

    val photo = decodeUserPhoto(user.photoBase64)

    if (photo != null) {

        canvas.save()

        val circle = Path().apply { addOval(photoRect, Path.Direction.CW) }

        canvas.clipPath(circle)

        canvas.drawBitmap(photo, null, photoRect, null)

        canvas.restore()

        photo.recycle()

    } else {

        val initialsPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {

            color = primaryColor

            textSize = 22f

            typeface = COCARD_MEDIUM_TYPEFACE

            textAlign = Paint.Align.CENTER

        }

        canvas.drawText(initials(user.fullName), photoRect.centerX(), photoRect.centerY() + 7.5f, initialsPaint)

    }

    // Name and role use CENTER alignment, so x = 82 is the midpoint of the text and the 134-unit
    // limit leaves 15 units each side.
    canvas.drawText(

        (user.fullName.ifBlank { user.username }).fitCocardText(namePaint, 134f),

        82f, 132f, namePaint

    )

    val rawRole = user.role.name.replace('_', ' ').lowercase(Locale("id", "ID")).replaceFirstChar { it.titlecase(Locale("id", "ID")) }

    canvas.drawText(" $rawRole".fitCocardText(rolePaint, 134f), 82f, 145f, rolePaint)

    val payload = JSONObject().apply {

        put("username", user.username)

        put("nama", user.fullName)

        put("akunid", accountId)

    }.toString()

    // A 72 × 72 QR scaled down into a 64 × 64 rectangle.
    val qrBitmap = generateQrBitmap(payload, 72)

    val qrRect = RectF(10f, 157f, 76f, 223f)

    canvas.drawRoundRect(qrRect, 7f, 7f, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; style = Paint.Style.FILL })

    canvas.drawBitmap(qrBitmap, null, RectF(11f, 158f, 75f, 222f), null)

    canvas.drawRoundRect(qrRect, 7f, 7f, borderPaint)

    qrBitmap.recycle()

    // Labels sit at x = 83, just right of the QR box that ends at 76; each value starts one
    // baseline below its label.
    canvas.drawText("HP ", 83f, 159f, labelPaint)

    // The returned value is the baseline after the last phone line, plus 2, so the "@mail" label
    // follows right under a one- or two-line phone number.
    val afterPhone = drawCocardWrappedValue(

        canvas = canvas,

        value = user.phoneNumber.ifBlank { "-" },

        x = 83f,

        firstBaseline = 168f,

        maxWidth = 69f,

        paint = detailPaint,

        maxLines = 2,

        lineHeight = 7.5f

    ) + 2f

    // With a one-line phone number, afterPhone = 168 + 7.5 + 2 = 177.5, so this label sits at
    // 177.5 and the email starts at 186.5.
    canvas.drawText("@mail ", 83f, afterPhone, labelPaint)

    val afterEmail = drawCocardWrappedValue(

        canvas = canvas,

        value = user.email.ifBlank { "-" },

        x = 83f,

        firstBaseline = afterPhone + 9f,

        maxWidth = 69f,

        paint = detailPaint,

        maxLines = 3,

        lineHeight = 7.5f

    ) + 2f

    canvas.drawText("Alamat ", 83f, afterEmail, labelPaint)

    // Lines the address may use before baseline 251: with one-line phone and email, afterEmail =
    // 196, the first baseline is 205, (251 − 205)/7.5 = 6.1 → 6, coerced down to 5. At least one
    // line is always drawn.
    val remainingAddressLines = ((251f - (afterEmail + 9f)) / 7.5f).toInt().coerceIn(1, 5)

    drawCocardWrappedValue(

        canvas = canvas,

        value = user.address.ifBlank { "-" },

        x = 83f,

        firstBaseline = afterEmail + 9f,

        maxWidth = 69f,

        paint = detailPaint,

        maxLines = remainingAddressLines,

        lineHeight = 7.5f

    )

    // Restores the state saved before the translate and scale.
    canvas.restore()

}

/**
 * Fills fixed hexagons down the right side of the landscape card in a repeating
 * primary/secondary/dark colour order. Coordinates are in the 260 × 164 reference space and depend
 * on the caller's clip to trim the shapes that overhang the edges.
 */
private fun drawCocardHexagonPattern(

    canvas: Canvas,

    primary: Int,

    secondary: Int,

    dark: Int

) {

    val colors = listOf(primary, secondary, dark)

    // Each Triple is (centre x, centre y, index into colors); the index must stay in 0..2 or the
    // lookup throws.
    val hexagons = listOf(

        Triple(225f, -3f, 0), Triple(249f, 11f, 1), Triple(225f, 25f, 2),

        Triple(249f, 39f, 0), Triple(225f, 53f, 1), Triple(264f, 67f, 2),

        Triple(249f, 123f, 1), Triple(225f, 137f, 0), Triple(249f, 151f, 2),

        Triple(201f, 151f, 1), Triple(225f, 165f, 2)

    )

    val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }

    val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {

        color = Color.WHITE

        style = Paint.Style.STROKE

        strokeWidth = 1.5f

    }

    // The white stroke on each hexagon draws thin gaps where neighbours overlap.
    for ((centerX, centerY, colorIndex) in hexagons) {

        val hexagonPath = createHexagonPath(centerX, centerY, 16.5f)

        fillPaint.color = colors[colorIndex]

        canvas.drawPath(hexagonPath, fillPaint)

        canvas.drawPath(hexagonPath, strokePaint)

    }

}

/**
 * Portrait version: one cluster near the top-right corner and one near the bottom-left, with
 * centres partly outside the 164 × 260 card so only the clipped parts show.
 */
private fun drawVerticalCocardHexagonPattern(

    canvas: Canvas,

    primary: Int,

    secondary: Int,

    dark: Int

) {

    val colors = listOf(primary, secondary, dark)

    // Centres such as (177, 40), (11, 262) and (−13, 248) lie past the card edges on purpose,
    // leaving partial hexagons at the corners.
    val hexagons = listOf(

        Triple(153f, -2f, 0), Triple(129f, 12f, 1), Triple(153f, 26f, 2),

        Triple(177f, 40f, 0), Triple(153f, 54f, 1),

        Triple(11f, 234f, 0), Triple(35f, 248f, 1), Triple(11f, 262f, 2),

        Triple(-13f, 248f, 1)

    )

    val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }

    val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {

        color = Color.WHITE

        style = Paint.Style.STROKE

        strokeWidth = 1.5f

    }

    for ((centerX, centerY, colorIndex) in hexagons) {

        val hexagonPath = createHexagonPath(centerX, centerY, 16.5f)

        fillPaint.color = colors[colorIndex]

        canvas.drawPath(hexagonPath, fillPaint)

        canvas.drawPath(hexagonPath, strokePaint)

    }

}

/**
 * Builds a closed six-corner path around a centre, with each corner at the given radius.
 */
private fun createHexagonPath(

    centerX: Float,

    centerY: Float,

    radius: Float

): Path {

    return Path().apply {

        for (corner in 0 until 6) {

            // Corners start at −30° and step 60°, giving corners at 90° and 270° (straight below
            // and above in canvas coordinates, where y points down), so the hexagon points up and
            // down; width is 2·r·cos30° ≈ 28.6 for r = 16.5.
            val angle = Math.toRadians(60.0 * corner - 30.0)

            val x = centerX + (radius * cos(angle)).toFloat()

            val y = centerY + (radius * sin(angle)).toFloat()

            if (corner == 0) {

                moveTo(x, y)

            } else {

                lineTo(x, y)

            }

        }

        close()

    }

}

/**
 * Loads the user-chosen background from a content URI, downsampled so the longest edge is at most
 * 2048 pixels. It returns null for a blank URI, an undecodable image, or any exception, which is
 * logged.
 */
private fun decodeCocardBackground(

    context: Context,

    rawUri: String

): Bitmap? {

    val trimmed = rawUri.trim()

    if (trimmed.isBlank()) return null

    return runCatching {

        val uri = Uri.parse(trimmed)

        // The first pass reads only the image size, without allocating pixels, so a sample size
        // can be chosen before the full decode.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }

        context.contentResolver.openInputStream(uri)

            .use { input -> BitmapFactory.decodeStream(input, null, bounds) }

        // Non-positive dimensions mean the stream was not a decodable image.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return@runCatching null

        val targetLong = 2048

        var sampleSize = 1

        val longestEdge = maxOf(bounds.outWidth, bounds.outHeight)

        // Doubles the sample size until the edge fits: a 5000-pixel edge goes 5000 → 2500 → 1250,
        // giving inSampleSize 4. Integer division is used in the test.
        while (longestEdge / sampleSize > targetLong) {

            sampleSize *= 2

        }

        // The stream is opened a second time because the bounds pass has already consumed the
        // first one.
        val options = BitmapFactory.Options().apply {

            inSampleSize = sampleSize

            inPreferredConfig = Bitmap.Config.ARGB_8888

        }

        context.contentResolver.openInputStream(uri)

            .use { input -> BitmapFactory.decodeStream(input, null, options) }

    }.onFailure { throwable ->

        AppLogger.w(STAFF_COCARD_EXPORT_TAG, "decodeCocardBackground failed", throwable)

    }.getOrNull()

}

/**
 * Draws the bitmap so it fills destination completely, cropping the overflow equally from both
 * sides instead of stretching.
 */
private fun drawBitmapCover(

    canvas: Canvas,

    bitmap: Bitmap,

    destination: RectF

) {

    if (bitmap.width <= 0 || bitmap.height <= 0) return

    val bitmapRatio = bitmap.width.toFloat() / bitmap.height.toFloat()

    val boxRatio = destination.width() / destination.height()

    // A wider image than the box crops its width; otherwise the height is cropped.
    val source = if (bitmapRatio > boxRatio) {

        // Example: a 1000 × 500 image (ratio 2.0) into a 260 × 164 card (ratio ≈ 1.585) keeps 500
        // × 1.585 ≈ 792 columns from x = 104 to 896.
        val visibleWidth = (bitmap.height * boxRatio).toInt().coerceAtLeast(1)

        val startX = ((bitmap.width - visibleWidth) / 2).coerceAtLeast(0)

        Rect(startX, 0, (startX + visibleWidth).coerceAtMost(bitmap.width), bitmap.height)

    } else {

        // For a taller image, e.g. 500 × 1000 into the same box, visibleHeight = 500 / 1.585 ≈ 315
        // rows, centred at y ≈ 342; the coercions keep the source rectangle inside the bitmap.
        val visibleHeight = (bitmap.width / boxRatio).toInt().coerceAtLeast(1)

        val startY = ((bitmap.height - visibleHeight) / 2).coerceAtLeast(0)

        Rect(0, startY, bitmap.width, (startY + visibleHeight).coerceAtMost(bitmap.height))

    }

    canvas.drawBitmap(

        bitmap,

        source,

        destination,

        Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    )

}

/**
 * Draws value over up to maxLines lines starting at firstBaseline, and returns the baseline that
 * follows the last drawn line so the caller can place the next block. Lines before the last break
 * at the last space that fits, or mid-word when there is none; the last line takes all remaining
 * text and is shrunk to fit.
 */
private fun drawCocardWrappedValue(

    canvas: Canvas,

    value: String,

    x: Float,

    firstBaseline: Float,

    maxWidth: Float,

    paint: Paint,

    maxLines: Int,

    lineHeight: Float

): Float {

    // A blank value is drawn as "-", so at least one line is always printed.
    var remaining = value.trim().ifBlank { "-" }

    var baseline = firstBaseline

    // The early return hands back the baseline where the next line would have gone, which is the
    // same contract as the normal end.
    repeat(maxLines.coerceAtLeast(1)) { lineIndex ->

        if (remaining.isBlank()) return baseline

        var lineText = remaining

        // The last-line test compares with maxLines itself, while the loop count uses the coerced
        // value.
        val isLastAvailableLine = lineIndex == maxLines - 1

        // Breaking happens only when the text overflows and more lines are still available.
        if (!isLastAvailableLine && paint.measureText(lineText) > maxWidth) {

            var breakIndex = paint.breakText(lineText, true, maxWidth, null)

                .coerceAtLeast(1)

            // Searches for a space only within the characters that fit; a space at index 0 is
            // ignored so at least one character is kept.
            val splitAt = lineText.take(breakIndex).lastIndexOf(' ')

            if (splitAt > 0) breakIndex = splitAt

            lineText = lineText.take(breakIndex).trimEnd()

        }

        // The paint belongs to the caller and is shared between calls, so its size is saved here
        // and restored after drawing.
        val originalTextSize = paint.textSize

        val measuredWidth = paint.measureText(lineText)

        // Shrinks in proportion to the overflow with a floor of 3.5, e.g. a 5.8-size line
        // measuring 92 against 69 becomes 4.35; at the floor, very long text can still overflow.
        if (measuredWidth > maxWidth && measuredWidth > 0f) {

            paint.textSize = (originalTextSize * maxWidth / measuredWidth).coerceAtLeast(3.5f)

        }

        canvas.drawText(lineText, x, baseline, paint)

        paint.textSize = originalTextSize

        baseline += lineHeight

        // Removes exactly the drawn characters; trimStart drops the space left at the break so the
        // next line does not start with it.
        remaining = remaining.drop(lineText.length).trimStart()

    }

    return baseline

}

/**
 * Draws the organization logo contain-fitted with a 2-unit padding inside a rounded box. With no
 * usable logo it draws a pale rounded tile with the organization's initials instead.
 */
private fun drawCocardOrganizationLogo(

    canvas: Canvas,

    bitmap: Bitmap?,

    bounds: RectF,

    organizationName: String,

    primaryColor: Int,

    paleColor: Int

) {

    if (bitmap != null && bitmap.width > 0 && bitmap.height > 0) {

        val horizontalPadding = 2f

        val verticalPadding = 2f

        val availableWidth = bounds.width() - horizontalPadding * 2f

        val availableHeight = bounds.height() - verticalPadding * 2f

        // Contain scaling: a 200 × 100 logo in a 26 × 26 box gets min(22/200, 22/100) = 0.11 and
        // is drawn 22 × 11, centred.
        val scale = minOf(availableWidth / bitmap.width, availableHeight / bitmap.height)

        val drawnWidth = bitmap.width * scale

        val drawnHeight = bitmap.height * scale

        val destination = RectF(

            bounds.centerX() - drawnWidth / 2f,

            bounds.centerY() - drawnHeight / 2f,

            bounds.centerX() + drawnWidth / 2f,

            bounds.centerY() + drawnHeight / 2f

        )

        canvas.save()

        // Clipping to the rounded box keeps square logo corners from showing past the 5-unit
        // radius.
        val clipPath = Path().apply { addRoundRect(bounds, 5f, 5f, Path.Direction.CW) }

        canvas.clipPath(clipPath)

        canvas.drawBitmap(

            bitmap,

            null,

            destination,

            Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

        )

        canvas.restore()

        return

    }

    // Fallback tile; a blank organization name gives the "ID" initials from initials().
    canvas.drawRoundRect(

        bounds,

        5f,

        5f,

        Paint(Paint.ANTI_ALIAS_FLAG).apply {

            color = paleColor

            style = Paint.Style.FILL

        }

    )

    canvas.drawText(

        initials(organizationName),

        bounds.centerX(),

        bounds.centerY() + 4.5f,

        Paint(Paint.ANTI_ALIAS_FLAG).apply {

            color = primaryColor

            textSize = 11f

            isFakeBoldText = true

            textAlign = Paint.Align.CENTER

        }

    )

}

/**
 * Decodes a base64 image string into a bitmap, accepting a data-URL prefix, embedded whitespace,
 * the URL-safe alphabet and missing padding. It returns null for blank input or for bytes that
 * fail to decode.
 */
private fun decodeCocardImageBase64(rawBase64: String): Bitmap? {

    val trimmed = rawBase64.trim()

    // With no "base64," marker, substringAfter returns the whole string, so plain base64 passes
    // through unchanged.
    val withoutDataUrlHeader = trimmed.substringAfter("base64,", trimmed)

    // '-' and '_' are mapped back to '+' and '/' so URL-safe base64 decodes with the standard
    // alphabet.
    val cleaned = withoutDataUrlHeader

        .replace(Regex("""\s+"""), "")

        .replace('-', '+')

        .replace('_', '/')

    if (cleaned.isBlank()) return null

    // Pads to a multiple of 4: length 10 gets (4 − 2) % 4 = 2 '=' characters, and length 12 gets
    // (4 − 0) % 4 = 0.
    val padded = cleaned.padEnd(cleaned.length + ((4 - (cleaned.length % 4)) % 4), '=')

    return runCatching {

        val bytes = Base64.decode(padded, Base64.DEFAULT)

        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)

    }.getOrNull()

}

/**
 * User photos follow the same decoding rules as the logo.
 */
private fun decodeUserPhoto(photoBase64: String): Bitmap? {

    return decodeCocardImageBase64(photoBase64)

}

/**
 * Encodes value as a square QR code and returns a new black-and-white bitmap of size × size pixels
 * that the caller must recycle.
 */
private fun generateQrBitmap(

    value: String,

    size: Int

): Bitmap {

    val hints = EnumMap<EncodeHintType, Any>(EncodeHintType::class.java).apply {

        // A one-module quiet zone keeps the code small inside the card; CHARACTER_SET makes
        // non-ASCII names encode as UTF-8.
        put(EncodeHintType.MARGIN, 1)

        put(EncodeHintType.CHARACTER_SET, "UTF-8")

    }

    // The writer scales the module grid to the requested size, so the BitMatrix has exactly size ×
    // size cells, which matches the pixel loop below.
    val matrix = MultiFormatWriter().encode(value, BarcodeFormat.QR_CODE, size, size, hints)

    val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)

    // Pixels are set one at a time; at 72 × 72 that is 5184 calls per card.
    for (x in 0 until size) {

        for (y in 0 until size) {

            bitmap.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)

        }

    }

    return bitmap

}

/**
 * Returns the trimmed text, or the text cut short with "..." so that it fits maxWidth with the
 * given paint; blank input becomes "-".
 */
private fun String.fitCocardText(

    paint: Paint,

    maxWidth: Float

): String {

    val source = trim().ifBlank { "-" }

    if (paint.measureText(source) <= maxWidth) return source

    var candidate = source

    // Removes one character per pass and measures again; the length > 1 guard means a single
    // character plus "..." is returned even when it does not fit.
    while (candidate.length > 1 && paint.measureText("$candidate...") > maxWidth) {

        candidate = candidate.dropLast(1)

    }

    return "$candidate..."

}

/**
 * Takes the uppercased first letter of up to the first two space-separated words, e.g. "siti nur
 * aisyah" → "SN"; the blank filter skips runs of spaces.
 */
private fun initials(name: String): String {

    val initials = name.trim()

        .split(" ")

        .filter { it.isNotBlank() }

        .take(2)

        .joinToString(separator = "") { it.first().uppercase() }

    // An empty or blank name gives "ID", so the avatar and logo tiles are never empty.
    return initials.ifBlank { "ID" }

}

/**
 * Creates a writable destination for a finished export and bundles its stream, URI, label and
 * finalize/cleanup actions in a ReportExportTarget. PNGs go to Pictures and everything else to
 * Downloads, each under a fixed subfolder. Any exception is logged and turned into null.
 */
private fun createStaffCocardTarget(

    context: Context,

    displayName: String,

    mimeType: String

): ReportExportTarget? {

    return runCatching {

        val resolver = context.contentResolver

        // API 29+ uses MediaStore collections, which need no storage permission; older versions
        // write into app-specific external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            val isPng = mimeType == "image/png"

            val values = ContentValues().apply {

                put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)

                put(MediaStore.MediaColumns.MIME_TYPE, mimeType)

                put(

                    MediaStore.MediaColumns.RELATIVE_PATH,

                    if (isPng) "${Environment.DIRECTORY_PICTURES}/Cybertren"

                    else "${Environment.DIRECTORY_DOWNLOADS}/Cybertren"

                )

                // IS_PENDING = 1 hides the item from other apps until finalizeWrite sets it back
                // to 0 after the copy.
                put(MediaStore.MediaColumns.IS_PENDING, 1)

            }

            // A null insert result returns null from the whole function, because this is a
            // non-local return out of the runCatching lambda.
            val targetUri = resolver.insert(

                if (isPng) MediaStore.Images.Media.EXTERNAL_CONTENT_URI

                else MediaStore.Downloads.EXTERNAL_CONTENT_URI,

                values

            ) ?: return null

            // If no stream can be opened, the empty MediaStore row is deleted so a blank entry is
            // not left behind.
            val stream = resolver.openOutputStream(targetUri) ?: run {

                resolver.delete(targetUri, null, null)

                return null

            }

            // onError deletes the MediaStore row, which the exporters call when the copy or
            // finalize step throws.
            ReportExportTarget(

                outputStream = stream,

                uri = targetUri,

                mimeType = mimeType,

                locationLabel = if (isPng) "Pictures/Cybertren/$displayName"

                else "Downloads/Cybertren/$displayName",

                finalizeWrite = {

                    resolver.update(

                        targetUri,

                        ContentValues().apply { put(MediaStore.MediaColumns.IS_PENDING, 0) },

                        null,

                        null

                    )

                },

                onError = { resolver.delete(targetUri, null, null) }

            )

        } else {

            // The pre-29 branch picks its folder with the same PNG-versus-other rule.
            val directoryType = if (mimeType == "image/png") Environment.DIRECTORY_PICTURES

            else Environment.DIRECTORY_DOWNLOADS

            // getExternalFilesDir is app-specific storage, so no runtime storage permission is
            // requested here.
            val directory = File(context.getExternalFilesDir(directoryType), "Cybertren")

            if (!directory.exists() && !directory.mkdirs()) return null

            val targetFile = File(directory, displayName)

            // A content URI from the package's FileProvider authority lets the file be shared;
            // getUriForFile throws if the path is not covered by the provider's configured paths,
            // and runCatching turns that into null.
            val targetUri = FileProvider.getUriForFile(

                context,

                "${context.packageName}.fileprovider",

                targetFile

            )

            val stream = targetFile.outputStream()

            ReportExportTarget(

                outputStream = stream,

                uri = targetUri,

                mimeType = mimeType,

                locationLabel = targetFile.absolutePath,

                onError = { if (targetFile.exists()) targetFile.delete() }

            )

        }

    }.onFailure { throwable ->

        AppLogger.w(STAFF_COCARD_EXPORT_TAG, "createStaffCocardTarget failed", throwable)

    }.getOrNull()

}

/**
 * Treats the PDF as valid only when it is at least 1 KB and PdfRenderer opens it with at least one
 * page; any open or parse exception yields false.
 */
private fun isReadablePdf(file: File): Boolean {

    if (file.length() < 1024L) return false

    return runCatching {

        ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY).use { descriptor ->

            PdfRenderer(descriptor).use { renderer -> renderer.pageCount > 0 }

        }

    }.getOrDefault(false)

}

/**
 * Validates a PNG by size (at least 128 bytes) and a bounds-only decode that reports positive
 * dimensions and the "image/png" MIME type, without decoding any pixels.
 */
private fun isReadablePng(file: File): Boolean {

    if (file.length() < 128L) return false

    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }

    BitmapFactory.decodeFile(file.absolutePath, bounds)

    return bounds.outWidth > 0 && bounds.outHeight > 0 && bounds.outMimeType == "image/png"

}

/**
 * Lowercases the text, turns each run of characters outside a–z, 0–9, '.', '_' and '-' into one
 * underscore, and trims leading and trailing '_', '.' and '-', e.g. "Admin Utama!" →
 * "admin_utama". An empty result is replaced by fallback.
 */
private fun String.toSafeFilename(fallback: String): String {

    return lowercase()

        .replace(Regex("""[^a-z0-9._-]+"""), "_")

        .trim('_', '.', '-')

        .ifBlank { fallback }

}
