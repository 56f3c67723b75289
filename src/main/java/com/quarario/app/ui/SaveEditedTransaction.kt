/*
 * Validates the edit form and saves the transaction only if every check passes. Each field is read
 * from shared state and trimmed. The first failing check writes a localized error. On success,
 * onUpdateTransaction gets the original id and month key, and editing then ends.
 */
package com.quarario.app.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.quarario.app.R
import com.quarario.app.data.TransactionRecord

internal class SaveEditedTransaction(
    private val context: Context,
    private val sourceLabel: String,
    private val destinationLabel: String,
    private val onUpdateTransaction: (Long, String, String, Long, String, String, String) -> Unit,
    private val transactionToEdit: TransactionRecord,
    private val editAmountTextDelegate: MutableState<String>,
    private val editTitleDelegate: MutableState<String>,
    private val editErrorMessageDelegate: MutableState<String?>,
    private val editCategoryDelegate: MutableState<String>,
    private val editSourceDetailDelegate: MutableState<String>,
    private val editDestinationDetailDelegate: MutableState<String>,
    private val editingTransactionIdDelegate: MutableState<Long?>
) : () -> Unit {
    override fun invoke() {
        // An empty string, or digits too large for Long, parse to 0 and then fail the
        // positive-amount check. For example, "" gives 0.
        val amount = editAmountTextDelegate.value.toLongOrNull() ?: 0L
                                    // Values are trimmed before they are checked, so a title of
                                    // only spaces counts as empty and a valid title is saved
                                    // without its surrounding spaces.
                                    val descriptionValue = editTitleDelegate.value.trim()
                                    val categoryValue = editCategoryDelegate.value.trim()
                                    val sourceValue = editSourceDetailDelegate.value.trim()
                                    val destinationValue = editDestinationDetailDelegate.value.trim()
                                    // Checks run in this order and only the first failure is
                                    // reported: description, amount, category, source,
                                    // destination. For example, an empty title with a zero amount
                                    // shows only the description error.
                                    editErrorMessageDelegate.value = when {
                                        descriptionValue.isEmpty() -> context.getString(R.string.tx_error_description_required)
                                        amount <= 0L -> context.getString(R.string.tx_error_amount_must_be_positive)
                                        categoryValue.isEmpty() -> context.getString(
                                            R.string.tx_error_field_required,
                                            context.getString(R.string.tx_category_title)
                                        )
                                        // Source and destination reuse the generic required-field
                                        // message with the labels the caller supplies.
                                        sourceValue.isEmpty() -> context.getString(
                                            R.string.tx_error_field_required,
                                            sourceLabel
                                        )
                                        destinationValue.isEmpty() -> context.getString(
                                            R.string.tx_error_field_required,
                                            destinationLabel
                                        )
                                        else -> {
                                            // The month key is passed unchanged from the original
                                            // record, and the argument order must match the
                                            // callback's parameter order.
                                            onUpdateTransaction(
                                                transactionToEdit.id,
                                                transactionToEdit.monthKey,
                                                descriptionValue,
                                                amount,
                                                categoryValue,
                                                sourceValue,
                                                destinationValue
                                            )
                                            // This runs only after the callback returns, so if the
                                            // callback throws, the editing id stays set.
                                            editingTransactionIdDelegate.value = null
                                            // The success branch yields the current error value,
                                            // so the assignment leaves the message unchanged.
                                            editErrorMessageDelegate.value
                                        }
                                    }
    }
}
