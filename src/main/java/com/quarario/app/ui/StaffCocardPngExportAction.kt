/*
 * Exports the selected staff members' cocards as PNG images when this object is invoked as a
 * no-argument callback. It matches users by trimmed username and shows a warning toast with no
 * export when nothing is selected. Otherwise, inside a coroutine that holds isCocardExporting
 * true, it reads the template, background and orientation states once and calls
 * exportStaffCocardPngs on the IO dispatcher. A non-empty file list is published through
 * exportedPngActions, closes the dialog and shows a short message; any other result shows its
 * message as a long toast.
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

internal class StaffCocardPngExportAction(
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
    private val selectedCocardPngOrientation: MutableState<String>,
    private val exportedPngActions: MutableState<List<ExportedReportFile>>,
    private val showCocardExportDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        val selectedUsers = schoolUsers.filter { it.username.trim() in selectedCocardUsernames }
        if (selectedUsers.isEmpty()) {
            Toast.makeText(context, context.getString(R.string.staff_cocard_select_min_user), Toast.LENGTH_LONG).show()
            return
        }
        scope.launch {
            isCocardExporting.value = true
            try {
                val result = withContext(Dispatchers.IO) {
                    exportStaffCocardPngs(
                        context = context,
                        organizationName = organizationName.ifBlank { schoolId },
                        organizationAddress = organizationAddress,
                        organizationLogoBase64 = organizationLogoBase64,
                        organizationMode = organizationMode,
                        accountId = schoolId,
                        users = selectedUsers,
                        template = StaffCocardTemplate.valueOf(selectedCocardTemplate.value),
                        backgroundImageUri = selectedCocardBackgroundUri.value,
                        exportOrientation = StaffCocardExportOrientation.valueOf(selectedCocardPngOrientation.value)
                    )
                }
                // A successful result with an empty list is treated as a failure, so only its
                // message is shown.
                if (result.success && result.exportedFiles.isNotEmpty()) {
                    exportedPngActions.value = result.exportedFiles
                    showCocardExportDialog.value = false
                    Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(context, result.message, Toast.LENGTH_LONG).show()
                }
            } finally {
                isCocardExporting.value = false
            }
        }
    }
}
