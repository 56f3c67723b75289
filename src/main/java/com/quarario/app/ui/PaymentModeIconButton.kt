/*
 * Renders an icon button that opens the payment mode menu through OpenPaymentModeMenuAction, with
 * a shared composable lambda as its content.
 */
package com.quarario.app.ui

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class PaymentModeIconButton(
    private val paymentModeExpanded: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // Kept across recompositions, so the button gets the same onClick instance each time.
        val onClick = remember {
            OpenPaymentModeMenuAction(paymentModeExpanded)
        }
        IconButton(
            onClick = onClick,
            content = ComposableSingletons_SalaryDashboardScreenKt.lambda_17
        )
    }
}
