/*
 * Holds sync configuration for both backends and bundles the mode with each backend's URL and
 * spreadsheet ID into a SyncBackendSelection.
 */
package com.quarario.app.data

data class SyncSettings(
    val apiUrl: String,
    val spreadsheetId: String,
    val backendMode: SchoolSyncBackendMode,
    val gscriptApiUrl: String,
    val gscriptSpreadsheetId: String,
    val domainApiUrl: String,
    val domainSpreadsheetId: String
) {
    /**
     * Only the URL is checked, so a blank spreadsheet ID still counts as configured.
     */
    val hasGscriptConfig: Boolean get() = gscriptApiUrl.isNotBlank()
    val hasDomainConfig: Boolean get() = domainApiUrl.isNotBlank()

    val backendSelection: SyncBackendSelection
        get() {
            return SyncBackendSelection(
                backendMode,
                gscriptApiUrl,
                gscriptSpreadsheetId,
                domainApiUrl,
                domainSpreadsheetId
            )
        }
}
