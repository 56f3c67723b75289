/*
 * Renders one lazy-list item as a rounded card in the theme's surface colour. The card body is
 * delegated to BillingScreenItemCardContent, which gets the visible bills, the pay permission and
 * the pay callback from the constructor. It also gets a remembered scroll state and five fixed
 * column widths.
 */
package com.quarario.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.quarario.app.data.BillRecord

internal class BillingScreenItemContent(
    private val visibleBills: List<BillRecord>,
    private val canPayBills: Boolean,
    private val onPayBill: (Long) -> Unit
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // The scroll position is remembered across recompositions of this item and is only handed
        // on to the card content.
        val scrollState = rememberScrollState()
        // The five widths are fixed dp values and are passed in the order bill ID, student, title,
        // amount, status.
        val columnBillIdWidth = 130.dp
        val columnStudentWidth = 170.dp
        val columnTitleWidth = 120.dp
        val columnAmountWidth = 120.dp
        val columnStatusWidth = 110.dp

        Card(
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            content = BillingScreenItemCardContent(scrollState, visibleBills, columnBillIdWidth, columnStudentWidth, columnTitleWidth, columnAmountWidth, columnStatusWidth, canPayBills, onPayBill)
        )
    }
}
