/*
 * Gives the URI, MIME type and display location of an exported file.
 */
package com.quarario.app.ui

import android.net.Uri

data class ExportedReportFile(
    val uri: Uri,
    val mimeType: String,
    val locationLabel: String
)
