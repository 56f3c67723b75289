/*
 * Holds the chosen backend mode together with a URL and a spreadsheet id for each backend.
 */
package com.quarario.app.data

data class SyncBackendSelection(
    val mode: SchoolSyncBackendMode,
    val gscriptApiUrl: String,
    val gscriptSpreadsheetId: String,
    val domainApiUrl: String,
    val domainSpreadsheetId: String
) {
    /**
     * A backend counts as configured when its URL is non-blank; the spreadsheet ids are not
     * checked.
     */
    val hasGscriptConfig: Boolean
        get() = gscriptApiUrl.isNotBlank()

    val hasDomainConfig: Boolean
        get() = domainApiUrl.isNotBlank()
}
