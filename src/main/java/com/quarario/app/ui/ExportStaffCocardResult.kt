/*
 * Builds a staff card PDF for the selected users by passing the organization details to
 * exportStaffCocardPdf, and returns its export result; the template, background image and page
 * orientation are read from shared Compose state at call time.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import com.quarario.app.data.AppUserRecord

internal suspend fun exportStaffCocardResult(
    context: android.content.Context,
    organizationName: String,
    organizationAddress: String,
    organizationLogoBase64: String,
    organizationMode: String,
    schoolId: String,
    selectedUsers: List<AppUserRecord>,
    selectedCocardTemplate: MutableState<String>,
    selectedCocardBackgroundUri: MutableState<String>,
    selectedCocardPdfOrientation: MutableState<String>
): ReportExportResult {
    // A blank organization name falls back to the school id for the PDF header.
    val headerOrganizationName = organizationName.ifBlank { schoolId }
    // Enum valueOf throws IllegalArgumentException if a stored template or orientation string does
    // not exactly match a constant name.
    return exportStaffCocardPdf(
        context = context,
        organizationName = headerOrganizationName,
        organizationAddress = organizationAddress,
        organizationLogoBase64 = organizationLogoBase64,
        organizationMode = organizationMode,
        accountId = schoolId,
        users = selectedUsers,
        template = StaffCocardTemplate.valueOf(selectedCocardTemplate.value),
        backgroundImageUri = selectedCocardBackgroundUri.value,
        exportOrientation = StaffCocardExportOrientation.valueOf(selectedCocardPdfOrientation.value)
    )
}
