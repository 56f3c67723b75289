package com.quarario.app.ui

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import com.quarario.app.R
import com.quarario.app.data.TransactionType
import com.quarario.app.ui.theme.CybertrenTheme

/**
 * Tapping outside, pressing back and the dismiss button all call onDismiss, so onConfirm runs only
 * from the confirm button.
 */
@Composable
private fun RepairLargeDataDialog(
    onDismiss: () -> Unit,
    onConfirm: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.large_image_repair_dialog_title)) },
        text = {
            Text(stringResource(R.string.large_image_repair_dialog_message))
        },
        confirmButton = {
            TextButton(onClick = onConfirm) {
                Text(stringResource(R.string.large_image_repair_dialog_confirm))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(stringResource(R.string.large_image_repair_dialog_dismiss))
            }
        }
    )
}

@Preview(showBackground = true, widthDp = 411, heightDp = 891, name = "Finance App Shell")
@Composable
private fun FinanceAppShellPreview() {
    // Only INCOME transactions count toward this total; an empty list sums to zero.
    val monthIncome = PreviewData.currentMonthTransactions
        .filter { it.type == TransactionType.INCOME }
        .sumOf { it.amount }
    // Computed apart from income so each type is summed on its own.
    val monthExpense = PreviewData.currentMonthTransactions
        .filter { it.type == TransactionType.EXPENSE }
        .sumOf { it.amount }
    // Read once here and passed down as a plain value.
    val context = LocalContext.current
    CybertrenTheme {
        // The content padding leaves room for the top and bottom bars.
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
