/*
 * Passes the finished transaction to onAddTransaction and then resets the form for the next entry.
 * The callback receives the type, the trimmed title, the amount, the category, the source detail
 * and the destination detail, in that order. Amount, category and details are fixed when the
 * action is built, while type and title are read from state at call time. Afterwards, the text
 * fields, flags and errors are cleared, the stage returns to description, and the month and search
 * query are reset.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import com.quarario.app.data.TransactionType

internal class SubmitTransactionAction(
    private val onAddTransaction: (TransactionType, String, Long, String, String, String) -> Unit,
    private val amount: Long,
    private val activeCategory: String,
    private val sourceDetail: String,
    private val destinationDetail: String,
    private val activeMonthKey: String,
    private val selectedType: MutableState<TransactionType>,
    private val title: MutableState<String>,
    private val sourceText: MutableState<String>,
    private val destinationText: MutableState<String>,
    private val amountText: MutableState<String>,
    private val hasSelectedType: MutableState<Boolean>,
    private val isAmountConfirmed: MutableState<Boolean>,
    private val hasPickedDescriptionCategory: MutableState<Boolean>,
    private val inputStageName: MutableState<String>,
    private val nominalErrorMessage: MutableState<String?>,
    private val fieldErrorMessage: MutableState<String?>,
    private val selectedMonthKey: MutableState<String>,
    private val transactionSearchQuery: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        onAddTransaction(
            selectedType.value,
            title.value.trim(),
            amount,
            activeCategory,
            sourceDetail,
            destinationDetail
        )
        // Clearing starts only after the callback returns. If the callback throws, the form keeps
        // its values.
        title.value = ""
        sourceText.value = ""
        destinationText.value = ""
        amountText.value = ""
        hasSelectedType.value = false
        isAmountConfirmed.value = false
        hasPickedDescriptionCategory.value = false
        inputStageName.value = TransactionInputStage.DESCRIPTION.name
        nominalErrorMessage.value = null
        fieldErrorMessage.value = null
        // The month goes back to activeMonthKey, as captured when the action was built.
        selectedMonthKey.value = activeMonthKey
        transactionSearchQuery.value = ""
    }
}
