/*
 * Save action that passes the trimmed title, the amount and the active category to
 * onAddTransaction, then clears the title and amount text for the next entry.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

private class SaveTransaction(
    private val onAddTransaction: (String, Long, String) -> Unit,
    private val amount: Long,
    private val activeCategory: String,
    private val title: MutableState<String>,
    private val amountText: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        onAddTransaction(getEntryTitle(title).trim(), amount, activeCategory)
        // Clearing runs after the callback, so the callback still receives the title that was
        // entered.
        setEntryTitle(title, "")
        setAmountText(amountText, "")
    }
}
