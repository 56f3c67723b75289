/*
 * Passes a prepared backup JSON string and filename straight to exportBackupJson.
 */
package com.quarario.app.ui

import android.app.Application

internal fun createAndExportBackupJson(appContext: Application, backupJson: String, filename: String): ReportExportResult {
    return exportBackupJson(appContext, backupJson, filename)
}
