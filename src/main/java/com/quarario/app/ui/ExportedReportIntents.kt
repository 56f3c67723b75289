package com.quarario.app.ui

import android.content.ClipData
import android.content.Context
import android.content.Intent
import com.quarario.app.util.AppLogger

private const val EXPORTED_REPORT_INTENTS_TAG = "ExportedReportIntents"

/**
 * Opens an exported file in an app that views its type, granting that app read access to the uri.
 * Returns false when there is no file or no app could be started.
 */
fun openExportedReport(context: Context, reportFile: ExportedReportFile?): Boolean {
    if (reportFile == null) return false
    val viewIntent = Intent(Intent.ACTION_VIEW).apply {
        setDataAndType(reportFile.uri, reportFile.mimeType)
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    return runCatching { context.startActivity(viewIntent) }
        .onFailure { AppLogger.w(EXPORTED_REPORT_INTENTS_TAG, "openExportedReport failed for ${reportFile.locationLabel}", it) }
        .isSuccess
}

/**
 * Offers an exported file to the apps that receive its type through the system chooser. The uri
 * is also in ClipData, so the read grant reaches the chosen app. Returns false when nothing could
 * be started.
 */
fun shareExportedReport(context: Context, reportFile: ExportedReportFile): Boolean {
    val sendIntent = Intent(Intent.ACTION_SEND).apply {
        type = reportFile.mimeType
        putExtra(Intent.EXTRA_STREAM, reportFile.uri)
        clipData = ClipData.newUri(context.contentResolver, reportFile.locationLabel, reportFile.uri)
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    return runCatching {
        context.startActivity(Intent.createChooser(sendIntent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }.onFailure { AppLogger.w(EXPORTED_REPORT_INTENTS_TAG, "shareExportedReport failed for ${reportFile.locationLabel}", it) }
        .isSuccess
}
