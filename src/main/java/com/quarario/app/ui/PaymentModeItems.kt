/*
 * Lists the observed payment modes as dropdown items, one per entry, each labelled by
 * PaymentModeItemText; an empty list emits no items.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList

internal class PaymentModeItems(
    private val paymentModes: SnapshotStateList<String>,
    private val selectedPaymentMode: MutableState<String>,
    private val paymentModeExpanded: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        for (mode in paymentModes) {
            DropdownMenuItem(
                text = { PaymentModeItemText(mode)() },
                onClick = remember(mode) { SelectPaymentModeAction(mode, selectedPaymentMode, paymentModeExpanded) }
            )
        }
    }
}
