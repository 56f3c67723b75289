/*
 * Returns search to its default state when invoked. The applied query and the dialog draft both
 * become empty, both month states become the given active month, and the dialog closes.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class ResetSearchAndSelectMonth(
    private val activeMonthKey: String,
    private val transactionSearchQueryDelegate: MutableState<String>,
    private val searchDialogInputDelegate: MutableState<String>,
    private val selectedMonthKeyDelegate: MutableState<String>,
    private val searchDialogMonthKeyDelegate: MutableState<String>,
    private val showSearchDialogDelegate: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        transactionSearchQueryDelegate.value = ""
                                    searchDialogInputDelegate.value = ""
                                    // Both month states are set, so a later ApplySearchDialog with
                                    // no new month pick keeps the active month.
                                    selectedMonthKeyDelegate.value = activeMonthKey
                                    searchDialogMonthKeyDelegate.value = activeMonthKey
                                    showSearchDialogDelegate.value = false
    }
}
