/*
 * Chooses between two content slots. Non-business modes get the finance content directly, and
 * business mode gets a chip row above a weighted box. The chosen sub-tab lives in a remembered
 * TransactionTabModeState, whose value is compared with "FINANCE" and "BUSINESS". Each chip hands
 * its clicks to SelectFinanceTab or SelectBusinessTab, both built around that same state.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.quarario.app.R

/**
 * The transaction tab's content. A business organisation ("BUSINESS", in any case) gets two
 * sub-tabs over it, finance and the shop; any other organisation sees only the finance content.
 */
@Composable
internal fun TransactionSubTabs(
    organizationMode: String,
    businessContent: @Composable () -> Unit,
    financeContent: @Composable () -> Unit
) {
    // This sits before the early return, so its slot is used on both paths and the choice outlives
    // a switch of mode away from business and back.
    val transactionTabMode = remember { TransactionTabModeState() }
    // Trimming and ignoring case mean " business " also counts as business.
    if (!organizationMode.trim().equals("BUSINESS", ignoreCase = true)) {
        financeContent()
        return
    }
    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Keying remember on the state keeps one onClick instance across recompositions
            // instead of a new one each time.
            FilterChip(
                selected = transactionTabMode.value == "FINANCE",
                onClick = remember(transactionTabMode) { SelectFinanceTab(transactionTabMode) },
                label = { Text(stringResource(R.string.finance_tab_keuangan)) },
                modifier = Modifier.weight(1f)
            )
            FilterChip(
                selected = transactionTabMode.value == "BUSINESS",
                onClick = remember(transactionTabMode) { SelectBusinessTab(transactionTabMode) },
                label = { Text(stringResource(R.string.finance_tab_business)) },
                modifier = Modifier.weight(1f)
            )
        }
        // The weight gives the content all the height left below the chip row.
        Box(modifier = Modifier.weight(1f)) {
            // Any value other than "BUSINESS" shows the finance content.
            if (transactionTabMode.value == "BUSINESS") businessContent() else financeContent()
        }
    }
}
