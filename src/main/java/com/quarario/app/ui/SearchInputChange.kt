/*
 * Stores each search-dialog input untrimmed, because trimming happens only when the search is
 * applied.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class SearchInputChange(
    private val searchDialogInputDelegate: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        searchDialogInputDelegate.value = it
    }
}
