/*
 * Holds school profile and login settings; all-default values give a logged-out account.
 */
package com.quarario.app.data

data class SchoolAccount(
    val schoolName: String = "",
    val logoBase64: String = "",
    val npsn: String = "",
    val address: String = "",
    val phone: String = "",
    val email: String = "",
    val principalName: String = "",
    val schoolId: String = "",
    val organizationId: String = "",
    val organizationMode: String = "EDUCATION",
    val keyId: String = "",
    val financeApiUrl: String = "",
    val financeSpreadsheetId: String = ""
) {
    /**
     * Trimmed organizationId, or trimmed schoolId when that is blank: " " and " S1" give "S1".
     */
    val effectiveOrganizationId: String
        get() = organizationId.trim().ifBlank { schoolId.trim() }

    /**
     * Needs both a resolved id and a non-blank keyId.
     */
    fun isLoggedIn() = effectiveOrganizationId.isNotBlank() && keyId.isNotBlank()
}
