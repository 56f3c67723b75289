/*
 * Exports the selected staff members' cocards to one PDF when this object is invoked as a
 * no-argument callback. It keeps the users whose trimmed username is in the selected set and shows
 * a warning toast, without starting any work, when none match. Otherwise it launches a coroutine
 * in the given scope, raises isCocardExporting, runs exportStaffCocardResult on the IO dispatcher
 * and reads its result back on the scope's dispatcher. A returned file is published through
 * exportedPdfAction and closes the dialog; any other result shows its message.
 */
package com.quarario.app.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.quarario.app.R
import com.quarario.app.data.AppUserRecord
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class StaffCocardExportAction(
    private val schoolUsers: List<AppUserRecord>,
    private val context: Context,
    private val scope: CoroutineScope,
    private val selectedCocardUsernames: Set<String>,
    private val isCocardExporting: MutableState<Boolean>,
    private val organizationName: String,
    private val organizationAddress: String,
    private val organizationLogoBase64: String,
    private val organizationMode: String,
    private val schoolId: String,
    private val selectedCocardTemplate: MutableState<String>,
    private val selectedCocardBackgroundUri: MutableState<String>,
    private val selectedCocardPdfOrientation: MutableState<String>,
    private val exportedPdfAction: MutableState<ExportedReportFile?>,
    private val showCocardExportDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Only the user's username is trimmed; set entries are compared exactly, so a stored "ann
        // " matches the entry "ann" but not the reverse.
        val selectedUsers = schoolUsers.filter { it.username.trim() in selectedCocardUsernames }
        if (selectedUsers.isEmpty()) {
            Toast.makeText(context, context.getString(R.string.staff_cocard_select_min_user), Toast.LENGTH_LONG).show()
            return
        }
        scope.launch {
            isCocardExporting.value = true
            try {
                // The UI state writes below run after withContext returns, back on the scope's
                // dispatcher rather than on IO.
                val result = withContext(Dispatchers.IO) {
                    // The template, background and orientation state holders are passed as objects
                    // rather than their current values.
                    exportStaffCocardResult(
                        context = context,
                        organizationName = organizationName,
                        organizationAddress = organizationAddress,
                        organizationLogoBase64 = organizationLogoBase64,
                        organizationMode = organizationMode,
                        schoolId = schoolId,
                        selectedUsers = selectedUsers,
                        selectedCocardTemplate = selectedCocardTemplate,
                        selectedCocardBackgroundUri = selectedCocardBackgroundUri,
                        selectedCocardPdfOrientation = selectedCocardPdfOrientation
                    )
                }
                // A success flag alone is not enough; a success with a null file falls through to
                // the message toast.
                if (result.success && result.exportedFile != null) {
                    exportedPdfAction.value = result.exportedFile
                    showCocardExportDialog.value = false
                } else {
                    Toast.makeText(context, result.message, Toast.LENGTH_LONG).show()
                }
            } finally {
                // Runs on normal completion, on an exception from the exporter and on
                // cancellation, so the exporting flag is always cleared.
                isCocardExporting.value = false
            }
        }
    }
}
