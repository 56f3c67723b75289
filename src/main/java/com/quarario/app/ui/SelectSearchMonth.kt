/*
 * Sets the dialog's draft month to the month bound at construction, and it takes effect only when
 * the search is applied.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class SelectSearchMonth(
    private val monthKey: String,
    private val searchDialogMonthKeyDelegate: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        searchDialogMonthKeyDelegate.value = monthKey
    }
}
