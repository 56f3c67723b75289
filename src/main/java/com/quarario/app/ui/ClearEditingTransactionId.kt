/*
 * Sets the shared editing-transaction id to null when invoked and leaves every edit field
 * untouched.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class ClearEditingTransactionId(
    private val editingTransactionIdDelegate: MutableState<Long?>
) : () -> Unit {
    override fun invoke() {
        editingTransactionIdDelegate.value = null
    }
}
