/*
 * Switches the shared transaction tab mode to "FINANCE"; the business tab writes the same state.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class SelectFinanceTab(
    private val transactionTabMode: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        transactionTabMode.value = "FINANCE"
    }
}
