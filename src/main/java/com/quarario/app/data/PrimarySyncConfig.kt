/*
 * Module-internal value pairing an API URL with a spreadsheet ID.
 */
package com.quarario.app.data

internal data class PrimarySyncConfig(
    val apiUrl: String,
    val spreadsheetId: String
)
