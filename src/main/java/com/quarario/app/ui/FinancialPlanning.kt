/*
 * Immutable planning result combining a health score, reserve figures, next-month limits and
 * targets, and a priority action.
 */
package com.quarario.app.ui

data class FinancialPlanning(
    val healthScore: Double,
    val healthLevel: String,
    val reserveTarget: Long,
    val reserveCoverageMonths: Double,
    val reserveGap: Long,
    val maxExpenseNextMonth: Long,
    val minIncomeTargetNextMonth: Long,
    val idealMonthlySaving: Long,
    val priorityAction: String
)
