/*
 * Previews the app shell at a fixed phone size: income and expense totals for the month are summed
 * from sample transactions, then passed with the context and scaffold padding to the shared
 * content between the top and navigation bars.
 */
package com.quarario.app.ui

import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import com.quarario.app.data.TransactionType
import com.quarario.app.ui.theme.CybertrenTheme

@Preview(showBackground = true, widthDp = 411, heightDp = 891, name = "Finance App Shell")
@Composable
private fun FinanceAppShellPreview() {
    // Only INCOME entries count here, and an empty month sums to zero.
    val monthIncome = PreviewData.currentMonthTransactions
        .filter { it.type == TransactionType.INCOME }
        .sumOf { it.amount }
    val monthExpense = PreviewData.currentMonthTransactions
        .filter { it.type == TransactionType.EXPENSE }
        .sumOf { it.amount }
    val context = LocalContext.current
    CybertrenTheme {
        Scaffold(
            topBar = { CybertrenTopBar() },
            bottomBar = { CybertrenNavBar() }
        ) { contentPadding ->
            financeAppShellPreviewContent(
                monthIncome = monthIncome,
                monthExpense = monthExpense,
                context = context,
                contentPadding = contentPadding
            )
        }
    }
}
