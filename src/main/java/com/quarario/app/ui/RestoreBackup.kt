/*
 * Reads backup JSON from the Uri on the IO dispatcher, then resumes on the caller's dispatcher and
 * passes the text to the view model's restore.
 */
package com.quarario.app.ui

import android.content.Context
import android.net.Uri
import android.widget.Toast
import com.quarario.app.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun restoreBackup(
    context: Context,
    viewModel: FinanceViewModel,
    uri: Uri
) {
    val json = withContext(Dispatchers.IO) { readBackupJsonFromUri(context, uri) }
    // A null or whitespace-only result shows a long toast and returns without calling the view
    // model.
    if (json.isNullOrBlank()) {
        Toast.makeText(context, context.getString(R.string.sync_msg_restore_invalid_file), Toast.LENGTH_LONG).show()
        return
    }
    viewModel.restoreFromBackupJson(json)
}
