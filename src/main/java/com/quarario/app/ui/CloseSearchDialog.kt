/*
 * Hides the search dialog when invoked and leaves its draft query and month untouched.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class CloseSearchDialog(
    private val showSearchDialogDelegate: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showSearchDialogDelegate.value = false
    }
}
