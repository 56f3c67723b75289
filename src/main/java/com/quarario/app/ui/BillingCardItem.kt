/*
 * Draws a billing card: the class keeps the two constructor values, and calling it as a function
 * lays out a 16 dp rounded card in the theme's surface-variant color around BillingCardContent.
 */
package com.quarario.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

internal class BillingCardItem(
    private val canManageBills: Boolean,
    private val filterName: String
) {
    @Suppress("UNUSED_PARAMETER")
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Card(
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surfaceVariant
            )
        ) {
            // Both values pass through unchanged, so the card adds only shape and color.
            BillingCardContent(canManageBills, filterName)
        }
    }
}
