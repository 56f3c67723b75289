/*
 * Moves the transaction form one stage forward, from description to source, source to destination
 * and destination to review, checking the current stage first. The stage is read from the
 * constructor value but written by name into inputStageName, so the new stage takes effect only
 * when the caller builds an action with it. A failed check sets a localized field error and
 * returns without changing the stage. A passed check clears that error. A focus request is raised
 * only when the next field does not use cash.
 */
package com.quarario.app.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.quarario.app.R
import com.quarario.app.data.TransactionType

internal class StageAdvanceAction(
    private val inputStage: TransactionInputStage,
    private val context: Context,
    private val sourceUsesCash: Boolean,
    private val sourceDetail: String,
    private val sourceLabel: String,
    private val destinationUsesCash: Boolean,
    private val destinationDetail: String,
    private val destinationLabel: String,
    private val title: MutableState<String>,
    private val fieldErrorMessage: MutableState<String?>,
    private val inputStageName: MutableState<String>,
    private val requestSourceFocus: MutableState<Boolean>,
    private val requestDestinationFocus: MutableState<Boolean>,
    private val selectedType: MutableState<TransactionType>
) : () -> Unit {
    override fun invoke() {
        when (inputStage) {
            TransactionInputStage.DESCRIPTION -> {
                // Because of the trim, a title of only spaces still counts as missing.
                if (title.value.trim().isEmpty()) {
                    fieldErrorMessage.value = context.getString(R.string.tx_error_description_required)
                    return
                }
                fieldErrorMessage.value = null
                inputStageName.value = TransactionInputStage.SOURCE.name
                if (!sourceUsesCash) {
                    requestSourceFocus.value = true
                }
            }

            TransactionInputStage.SOURCE -> {
                if (sourceDetail.isBlank()) {
                    // The label is passed as a format argument so the message names the empty
                    // field.
                    fieldErrorMessage.value = context.getString(R.string.tx_error_field_required, sourceLabel)
                    return
                }
                fieldErrorMessage.value = null
                inputStageName.value = TransactionInputStage.DESTINATION.name
                if (!destinationUsesCash) {
                    requestDestinationFocus.value = true
                }
            }

            TransactionInputStage.DESTINATION -> {
                if (destinationDetail.isBlank()) {
                    fieldErrorMessage.value = context.getString(
                        R.string.tx_error_field_required,
                        destinationLabel
                    )
                    return
                }
                // A transfer whose details match when case is ignored, such as "Wallet" and
                // "wallet", is rejected. Other transaction types skip this check.
                if (selectedType.value == TransactionType.TRANSFER &&
                    sourceDetail.equals(destinationDetail, ignoreCase = true)
                ) {
                    fieldErrorMessage.value = context.getString(R.string.tx_error_transfer_same_cash)
                    return
                }
                fieldErrorMessage.value = null
                // No focus request is made here, since the review stage has no field to type into.
                inputStageName.value = TransactionInputStage.REVIEW.name
            }

            else -> Unit
        }
    }
}
