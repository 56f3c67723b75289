/*
 * Holds one finished set of report values: labels and timing, period and overall totals as Long
 * amounts, per-account and per-group breakdowns, transaction lists, and derived analysis,
 * narratives, balance sheet and planning.
 */
package com.quarario.app.ui

import com.quarario.app.data.TransactionRecord

/**
 * Every field is a val, so changing any value means building a new instance, for example through
 * the data class copy function.
 */
data class FinancialReportSnapshot(
    val generatedAt: Long,
    val schoolName: String,
    val organizationMode: String,
    val periodLabel: String,
    val periodType: ReportPeriodType,
    val archiveMonthCount: Int,
    val totalTransactionCount: Int,
    val openingBalance: Long,
    val periodIncome: Long,
    val periodExpense: Long,
    val closingBalance: Long,
    val totalIncome: Long,
    val totalExpense: Long,
    val totalBalance: Long,
    val cashAccountBalances: List<CashAccountBalance>,
    val incomeBreakdown: List<GroupTotal>,
    val expenseBreakdown: List<GroupTotal>,
    val periodTransactions: List<TransactionRecord>,
    val transactions: List<TransactionRecord>,
    val analysis: FinancialAnalysis,
    val analysisNarrative: String,
    val conditionNarrative: String,
    val balanceSheet: BalanceSheetSummary,
    val planning: FinancialPlanning
)
