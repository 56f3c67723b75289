/*
 * Moves the form one stage backward. From source it returns to description and asks for
 * description focus. From destination it returns to source, asking for focus only when the source
 * does not use cash. In the description stage the stage name stays the same, but the amount is
 * unconfirmed and every pending focus request is dropped.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class StepBackAction(
    private val inputStage: TransactionInputStage,
    private val sourceUsesCash: Boolean,
    private val isAmountConfirmed: MutableState<Boolean>,
    private val requestDescriptionFocus: MutableState<Boolean>,
    private val requestSourceFocus: MutableState<Boolean>,
    private val requestDestinationFocus: MutableState<Boolean>,
    private val inputStageName: MutableState<String>,
    private val fieldErrorMessage: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        when (inputStage) {
            TransactionInputStage.DESCRIPTION -> {
                isAmountConfirmed.value = false
                requestDescriptionFocus.value = false
                requestSourceFocus.value = false
                requestDestinationFocus.value = false
            }

            TransactionInputStage.SOURCE -> {
                inputStageName.value = TransactionInputStage.DESCRIPTION.name
                requestDescriptionFocus.value = true
            }

            TransactionInputStage.DESTINATION -> {
                inputStageName.value = TransactionInputStage.SOURCE.name
                if (!sourceUsesCash) {
                    requestSourceFocus.value = true
                }
            }

            else -> Unit
        }
        // This runs for every stage, including any stage the when ignores.
        fieldErrorMessage.value = null
    }
}
