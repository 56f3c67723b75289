/*
 * Builds the contents of a download dropdown with two report exports, one monthly and one yearly.
 * Each item closes the menu and builds a report snapshot from the figures passed in at
 * construction plus values read from uiState at click time. It then runs the Excel exporter on the
 * IO dispatcher inside the given coroutine scope. A produced file is published through
 * exportedReportFile; any other outcome shows the exporter's message as a long toast.
 */
package com.quarario.app.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.quarario.app.data.TemplateGroup
import com.quarario.app.data.TransactionRecord
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The period figures and lists are fixed per instance. uiState is read through .value inside each
 * click handler, so school name, organization mode, archive month count and cash accounts are the
 * ones current when the item is clicked.
 */
internal class ExportMenuColumnContent(
    val reportPeriodSelection: ReportPeriodSelection,
    val reportIncome: Long,
    val reportExpense: Long,
    val reportBalance: Long,
    val selectedPeriodIncome: Long,
    val selectedPeriodExpense: Long,
    val selectedPeriodSummary: MonthlyBalanceSummary,
    val selectedPeriodClosingBalance: Long,
    val reportTransactions: List<TransactionRecord>,
    val selectedPeriodTransactions: List<TransactionRecord>,
    val incomeTemplateGroups: List<TemplateGroup>,
    val expenseTemplateGroups: List<TemplateGroup>,
    val exportScope: CoroutineScope,
    val showDownloadMenu: MutableState<Boolean>,
    val uiState: State<FinanceUiState>,
    val context: Context,
    val exportedReportFile: MutableState<ExportedReportFile?>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        // The monthly snapshot takes its period income, expense, opening balance, closing balance
        // and transactions from the selected-period values passed in. The report-wide totals come
        // from reportIncome, reportExpense and reportBalance.
        DropdownMenuItem(
                    text = { androidx.compose.material3.Text("Monthly Report") },
                    onClick = {
                        showDownloadMenu.value = false
                        val exportSnapshot = buildFinancialReportSnapshot(
                            schoolName = uiState.value.schoolName,
                            organizationMode = uiState.value.organizationMode,
                            periodLabel = reportPeriodSelection.label,
                            periodType = reportPeriodSelection.type,
                            archiveMonthCount = uiState.value.archiveMonthKeys.size,
                            income = reportIncome,
                            expense = reportExpense,
                            balance = reportBalance,
                            monthlyIncome = selectedPeriodIncome,
                            monthlyExpense = selectedPeriodExpense,
                            openingBalance = selectedPeriodSummary.openingBalance,
                            monthlyBalance = selectedPeriodClosingBalance,
                            reportTransactions = reportTransactions,
                            monthlyTransactions = selectedPeriodTransactions,
                            cashAccounts = uiState.value.cashAccounts,
                            incomeTemplateGroups = incomeTemplateGroups,
                            expenseTemplateGroups = expenseTemplateGroups
                        )
                        exportScope.launch {
                            // The file export is blocking work, so withContext moves it to the IO
                            // dispatcher. The coroutine then resumes in exportScope's own context
                            // before the result is handled.
                            val result = withContext(Dispatchers.IO) {
                                FinanceExcelExporter.exportReport(context, exportSnapshot)
                            }
                            // Both checks must pass to publish a file. A result marked successful
                            // but without a file falls to the else branch and only shows its
                            // message. Setting the value replaces any previously exported file.
                            if (result.success && result.exportedFile != null) {
                                exportedReportFile.value = result.exportedFile
                            } else {
                                // The toast shows whatever message the exporter returned, for any
                                // failure or missing file.
                                Toast.makeText(context, result.message, Toast.LENGTH_LONG).show()
                            }
                        }
                    }
                )
                // Only the period-level fields come from the year figures: label, type, income,
                // expense, opening and closing balance, and period transactions. The report-wide
                // totals and reportTransactions are the same ones the monthly item passes. If
                // monthKeyYear yields null for the selected key, orEmpty passes an empty string as
                // the year argument instead of failing.
                DropdownMenuItem(
                    text = { androidx.compose.material3.Text("Yearly Report") },
                    onClick = {
                        showDownloadMenu.value = false
                        // The report tab's figures for the year of the chosen period, whether a
                        // month or a year is chosen.
                        val year = reportFigures(uiState.value, ReportPeriodType.YEAR.name, "", monthKeyYear(reportPeriodSelection.key)?.toString().orEmpty())
                        val exportSnapshot = buildFinancialReportSnapshot(
                            schoolName = uiState.value.schoolName,
                            organizationMode = uiState.value.organizationMode,
                            periodLabel = year.selection.label,
                            periodType = year.selection.type,
                            archiveMonthCount = uiState.value.archiveMonthKeys.size,
                            income = reportIncome,
                            expense = reportExpense,
                            balance = reportBalance,
                            monthlyIncome = year.periodSummary.income,
                            monthlyExpense = year.periodSummary.expense,
                            openingBalance = year.periodSummary.openingBalance,
                            monthlyBalance = year.periodSummary.closingBalance,
                            reportTransactions = reportTransactions,
                            monthlyTransactions = year.periodTransactions,
                            cashAccounts = uiState.value.cashAccounts,
                            incomeTemplateGroups = incomeTemplateGroups,
                            expenseTemplateGroups = expenseTemplateGroups
                        )
                        // The export itself runs off the main thread; the result is handled back in the export scope.
                        exportScope.launch {
                            // Same dispatch as the monthly item: the blocking export runs on IO,
                            // and the result is checked after returning to exportScope's context.
                            val result = withContext(Dispatchers.IO) {
                                FinanceExcelExporter.exportReport(context, exportSnapshot)
                            }
                            // The file is published only when the result is successful and carries
                            // a file; every other outcome shows the toast below.
                            if (result.success && result.exportedFile != null) {
                                exportedReportFile.value = result.exportedFile
                            } else {
                                Toast.makeText(context, result.message, Toast.LENGTH_LONG).show()
                            }
                        }
                    }
                )
    }
}
