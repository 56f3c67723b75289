package com.quarario.app.data

/**
 * File-private, so only code declared in this file can construct it.
 */
private data class PrimarySyncConfig(
    val apiUrl: String,
    val spreadsheetId: String
)
