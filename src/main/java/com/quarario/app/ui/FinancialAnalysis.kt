/*
 * Immutable result holder for cashflow analysis: amounts as Long, percentages as Double, plus
 * textual status and recommendation.
 */
package com.quarario.app.ui

data class FinancialAnalysis(
    val status: String,
    val netCashflow: Long,
    val savingsRatePercent: Double,
    val expenseRatioPercent: Double,
    val averageIncomePerTransaction: Long,
    val averageExpensePerTransaction: Long,
    val topExpenseCategory: String,
    val topExpenseAmount: Long,
    val recommendation: String
)
