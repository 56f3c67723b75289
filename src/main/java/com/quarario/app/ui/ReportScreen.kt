package com.quarario.app.ui

import android.content.Context
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowDropDown
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.quarario.app.R
import com.quarario.app.data.MonthKeyFormatter
import com.quarario.app.data.TransactionRecord
import com.quarario.app.data.TransactionType

/**
 * The report's figures for the chosen period, shared by the report tab and the top bar's download
 * menu: the period's summary and transactions, the totals over every transaction of the report, and
 * the months and years that can be chosen (newest first).
 */
internal class ReportFigures(
    val selection: ReportPeriodSelection,
    val monthKeys: List<String>,
    val yearKeys: List<String>,
    val reportIncome: Long,
    val reportExpense: Long,
    val periodSummary: MonthlyBalanceSummary,
    val reportTransactions: List<TransactionRecord>,
    val periodTransactions: List<TransactionRecord>
) {
    val reportBalance: Long
        get() = reportIncome - reportExpense
}

/**
 * A blank month or year key stands for the active month or its year. A period carries over the
 * balance of every earlier month into its opening balance.
 */
internal fun reportFigures(state: FinanceUiState, periodMode: String, selectedMonthKey: String, selectedYearKey: String): ReportFigures {
    val transactions = state.reportTransactions
    val monthKeys = (transactions.map { it.monthKey } + state.archiveMonthKeys + state.activeMonthKey)
        .filter { it.isNotBlank() }
        .distinct()
        .sortedDescending()
    val yearKeys = monthKeys.mapNotNull(::monthKeyYear).distinct().sortedDescending().map(Int::toString)
    val monthKey = selectedMonthKey.ifBlank { state.activeMonthKey }
    val yearKey = selectedYearKey.ifBlank { monthKeyYear(state.activeMonthKey)?.toString().orEmpty() }
    val isYear = periodMode == ReportPeriodType.YEAR.name
    return ReportFigures(
        selection = if (isYear) {
            ReportPeriodSelection(ReportPeriodType.YEAR, yearKey, yearKey)
        } else {
            ReportPeriodSelection(ReportPeriodType.MONTH, monthKey, MonthKeyFormatter.monthLabel(monthKey))
        },
        monthKeys = monthKeys,
        yearKeys = yearKeys,
        reportIncome = transactions.filter { it.type == TransactionType.INCOME }.sumOf { it.amount },
        reportExpense = transactions.filter { it.type == TransactionType.EXPENSE }.sumOf { it.amount },
        periodSummary = if (isYear) computeYearlyBalanceSummary(transactions, yearKey) else computeMonthlyBalanceSummary(transactions, monthKey),
        reportTransactions = transactions,
        periodTransactions = transactions.filter {
            if (isYear) monthKeyYear(it.monthKey)?.toString() == yearKey else it.monthKey == monthKey
        }
    )
}

/**
 * The report tab: the period chooser, the period's summary, its financial condition, the cash-flow
 * ring and the balance of every cash account.
 */
@Composable
internal fun ReportScreen(
    figures: ReportFigures,
    cashAccounts: List<String>,
    onSelectPeriodType: (ReportPeriodType) -> Unit,
    onSelectMonthKey: (String) -> Unit,
    onSelectYearKey: (String) -> Unit
) {
    val income = figures.periodSummary.income
    val expense = figures.periodSummary.expense
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item { ReportPeriodCard(figures, onSelectPeriodType, onSelectMonthKey, onSelectYearKey) }
        item { ReportSummaryCard(figures) }
        item { ReportScreenItem(savingsRatePercent(income, expense), income - expense) }
        item { CashflowRingCard(income, expense) }
        item { CashAccountBalancesCard(computeCashAccountBalances(figures.reportTransactions, cashAccounts)) }
    }
}

/** Shown once a report file is written: open it or share it. Either choice, or dismissing, clears it. */
@Composable
internal fun ExportedReportDialog(context: Context, reportFile: ExportedReportFile, exportedReportFile: MutableState<ExportedReportFile?>) {
    AlertDialog(
        onDismissRequest = { exportedReportFile.value = null },
        title = { Text(stringResource(R.string.report_saved_title)) },
        text = { Text(stringResource(R.string.report_saved_message) + "\n" + reportFile.locationLabel) },
        confirmButton = {
            TextButton(onClick = OpenExportedReportAction(context, reportFile, exportedReportFile)) { Text(stringResource(R.string.open)) }
        },
        dismissButton = {
            TextButton(onClick = ShareReportAction(context, reportFile, exportedReportFile)) { Text(stringResource(R.string.share)) }
        }
    )
}

@Composable
private fun ReportCard(content: @Composable () -> Unit) {
    Card(
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
    ) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) { content() }
    }
}

// Month or year, then one month or one year from those the report holds.
@Composable
private fun ReportPeriodCard(
    figures: ReportFigures,
    onSelectPeriodType: (ReportPeriodType) -> Unit,
    onSelectMonthKey: (String) -> Unit,
    onSelectYearKey: (String) -> Unit
) {
    val isYear = figures.selection.type == ReportPeriodType.YEAR
    var expanded by remember { mutableStateOf(false) }
    ReportCard {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            FilterChip(selected = !isYear, onClick = SelectMonthPeriodAction(onSelectPeriodType), label = { Text(stringResource(R.string.report_period_month)) })
            FilterChip(selected = isYear, onClick = SelectYearPeriodAction(onSelectPeriodType), label = { Text(stringResource(R.string.report_period_year)) })
        }
        Box {
            OutlinedButton(onClick = { expanded = true }) {
                if (isYear) ReportYearLabel(figures.selection.key).invoke() else MonthLabel(figures.selection.key)
                Icon(Icons.Rounded.ArrowDropDown, contentDescription = null)
            }
            DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                if (isYear) {
                    figures.yearKeys.forEach { yearKey ->
                        DropdownMenuItem(
                            text = { ReportYearLabel(yearKey).invoke() },
                            onClick = {
                                expanded = false
                                SelectYearKeyAction(onSelectYearKey, yearKey).invoke()
                            }
                        )
                    }
                } else {
                    figures.monthKeys.forEach { monthKey ->
                        DropdownMenuItem(
                            text = { ReportMonthLabel(monthKey).invoke() },
                            onClick = {
                                expanded = false
                                SelectMonthKeyAction(onSelectMonthKey, monthKey).invoke()
                            }
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun ReportSummaryCard(figures: ReportFigures) {
    val summary = figures.periodSummary
    ReportCard {
        Text(stringResource(R.string.report_summary_section), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        if (figures.selection.type == ReportPeriodType.YEAR) ReportYearLabel(figures.selection.key).invoke() else ReportMonthHeaderLabel(figures.selection.key).invoke()
        ReportLine(stringResource(R.string.report_opening_balance), summary.openingBalance.toRupiah())
        ReportLine(stringResource(R.string.report_total_income_current), summary.income.toRupiah())
        ReportLine(stringResource(R.string.report_total_expense_current), summary.expense.toRupiah())
        ReportLine(stringResource(R.string.report_balance_end), summary.closingBalance.toRupiah())
        ReportLine(stringResource(R.string.report_total_items), figures.periodTransactions.size.toString())
        ReportLine(stringResource(R.string.report_income_accum), figures.reportIncome.toRupiah())
        ReportLine(stringResource(R.string.report_expense_accum), figures.reportExpense.toRupiah())
    }
}

@Composable
private fun ReportLine(label: String, value: String) {
    Row {
        Text(label, modifier = Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(value, fontWeight = FontWeight.SemiBold)
    }
}

// The ring splits the period's money in and out; its description names the period's outcome.
@Composable
private fun CashflowRingCard(income: Long, expense: Long) {
    val total = income + expense
    val outcome = stringResource(
        when {
            income > expense -> R.string.report_cashflow_positive
            income < expense -> R.string.report_cashflow_deficit
            else -> R.string.report_cashflow_break_even
        }
    )
    val incomePercent = if (total > 0L) income * 100.0 / total else 0.0
    val expensePercent = if (total > 0L) expense * 100.0 / total else 0.0
    ReportCard {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            Canvas(
                modifier = Modifier.size(96.dp).semantics { contentDescription = outcome },
                onDraw = CashflowCircleDrawer(income, expense, total, Color(0xFF2A9D8F), Color(0xFFE76F51))
            )
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(outcome, fontWeight = FontWeight.SemiBold)
                Text(stringResource(R.string.report_in_percent) + ": " + incomePercent.toPercentLabel(), color = Color(0xFF2A9D8F))
                Text(stringResource(R.string.report_out_percent) + ": " + expensePercent.toPercentLabel(), color = Color(0xFFE76F51))
            }
        }
    }
}

@Composable
private fun CashAccountBalancesCard(balances: List<CashAccountBalance>) {
    ReportCard {
        Text(stringResource(R.string.report_cash_account_balances), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        if (balances.isEmpty()) {
            Text(stringResource(R.string.report_cash_account_empty), color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        balances.forEach { ReportLine(it.accountName, it.balance.toRupiah()) }
    }
}
