/*
 * Writes a backup JSON string to a user-visible Downloads location and reads backup JSON back from
 * a content URI. createBackupExportTarget opens the destination and returns its stream together
 * with finalize and cleanup callbacks. On Android Q and later the destination is a pending
 * MediaStore Downloads entry; on older versions it is a file in app-specific or internal storage.
 * exportBackupJson writes through that stream, then finalizes on success or runs the cleanup on
 * failure.
 */
package com.quarario.app.ui

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.quarario.app.util.AppLogger
import java.io.File

private const val BACKUP_EXPORT_TAG = "BackupExport"

fun exportBackupJson(
    context: Context,
    backupJson: String,
    displayName: String
): ReportExportResult {
    // If no destination can be prepared, this returns a failure without writing anything.
    val target = createBackupExportTarget(context, displayName, "application/json")
        ?: return ReportExportResult(false, "Gagal menyiapkan file backup JSON.")

    return runCatching {
        target.outputStream.bufferedWriter(Charsets.UTF_8).use { writer ->
            writer.write(backupJson)
        }
        // This runs only after use has closed the stream. On Q and later it clears IS_PENDING so
        // the entry becomes visible.
        target.finalizeWrite()
        ReportExportResult(
            success = true,
            message = "Backup JSON berhasil disimpan: ${target.locationLabel}",
            exportedFile = ExportedReportFile(
                uri = target.uri,
                mimeType = target.mimeType,
                locationLabel = target.locationLabel
            )
        )
    }.getOrElse { error ->
        AppLogger.w(BACKUP_EXPORT_TAG, "exportBackupJson failed for ${target.locationLabel}", error)
        // This removes the partially written MediaStore row or file, so no half-written backup is
        // left behind.
        target.onError()
        ReportExportResult(
            success = false,
            message = "Gagal membuat backup JSON: ${error.message ?: "Terjadi kesalahan."}"
        )
    }
}

fun readBackupJsonFromUri(context: Context, uri: Uri): String? {
    val result = runCatching {
        // A null stream from openInputStream produces a null value rather than an exception.
        context.contentResolver.openInputStream(uri)?.use { input ->
            input.bufferedReader(Charsets.UTF_8).readText()
        }
    }
    result.exceptionOrNull()?.let { error ->
        AppLogger.w(BACKUP_EXPORT_TAG, "readBackupJsonFromUri failed for $uri", error)
    }

    // An exception, a null stream, or empty or whitespace-only content all give null.
    return result.getOrNull()?.takeIf(String::isNotBlank)
}


internal fun createBackupExportTarget(
    context: Context,
    displayName: String,
    mimeType: String
): ReportExportTarget? = runCatching {
    val resolver = context.contentResolver
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
            put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            put(MediaStore.MediaColumns.RELATIVE_PATH, "${Environment.DIRECTORY_DOWNLOADS}/Cybertren")
            // The entry stays hidden from other apps until finalizeWrite sets this back to 0.
            put(MediaStore.MediaColumns.IS_PENDING, 1)
        }
        // Because runCatching is inline, this return exits createBackupExportTarget itself with
        // null.
        val uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values) ?: return null
        val stream = resolver.openOutputStream(uri) ?: run {
            // This deletes the row just inserted, so no empty pending entry remains.
            resolver.delete(uri, null, null)
            return null
        }
        ReportExportTarget(
            outputStream = stream,
            uri = uri,
            mimeType = mimeType,
            locationLabel = "Downloads/Cybertren/$displayName",
            finalizeWrite = {
                values.clear()
                values.put(MediaStore.MediaColumns.IS_PENDING, 0)
                resolver.update(uri, values, null, null)
            },
            onError = { resolver.delete(uri, null, null) }
        )
    } else {
        // If external storage is unavailable, this falls back to internal storage.
        val directory = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.filesDir
        if (!directory.exists() && !directory.mkdirs()) return null
        val file = File(directory, displayName)
        // This throws if the fileprovider authority does not cover the file, and runCatching turns
        // that into null.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        ReportExportTarget(
            outputStream = file.outputStream(),
            uri = uri,
            mimeType = mimeType,
            locationLabel = file.absolutePath,
            onError = { if (file.exists()) file.delete() }
        )
    }
}.getOrElse { error ->
    AppLogger.w(BACKUP_EXPORT_TAG, "createBackupExportTarget failed for $displayName", error)
    // Any exception becomes null, and exportBackupJson reports null as a failure.
    null
}
