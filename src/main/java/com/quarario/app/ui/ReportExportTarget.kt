/*
 * Bundles an output stream with its URI, MIME type and location label, plus finalize and error
 * callbacks that default to no-ops.
 */
package com.quarario.app.ui

import android.net.Uri
import java.io.OutputStream

data class ReportExportTarget(
    val outputStream: OutputStream,
    val uri: Uri,
    val mimeType: String,
    val locationLabel: String,
    val finalizeWrite: () -> Unit = {},
    val onError: () -> Unit = {}
)
