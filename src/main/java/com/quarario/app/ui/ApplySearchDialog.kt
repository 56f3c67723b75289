/*
 * Commits the search dialog's draft query and month to the applied search, then hides the dialog.
 * The draft states are left as they are.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class ApplySearchDialog(
    private val searchDialogInputDelegate: MutableState<String>,
    private val transactionSearchQueryDelegate: MutableState<String>,
    private val searchDialogMonthKeyDelegate: MutableState<String>,
    private val selectedMonthKeyDelegate: MutableState<String>,
    private val showSearchDialogDelegate: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The query is trimmed only here, so "  rent " is applied as "rent" and a query of only
        // spaces becomes empty.
        transactionSearchQueryDelegate.value = searchDialogInputDelegate.value.trim()
                                    selectedMonthKeyDelegate.value = searchDialogMonthKeyDelegate.value
                                    showSearchDialogDelegate.value = false
    }
}
