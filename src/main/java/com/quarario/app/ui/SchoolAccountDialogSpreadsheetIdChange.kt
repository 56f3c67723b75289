/*
 * Text field handler that stores the domain spreadsheet ID as typed, without trimming, and resets
 * the error message to null on every change.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class SchoolAccountDialogSpreadsheetIdChange(
    private val domainSpreadsheetIdState: MutableState<String>,
    private val errorMessageState: MutableState<String?>
) : (String) -> Unit {
    override fun invoke(newValue: String) {
        domainSpreadsheetIdState.writeDomainSpreadsheetId(newValue)
        errorMessageState.writeErrorMessage(null)
    }
}
