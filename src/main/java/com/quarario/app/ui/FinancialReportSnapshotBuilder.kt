package com.quarario.app.ui

import com.quarario.app.data.TemplateGroup
import com.quarario.app.data.TransactionRecord
import com.quarario.app.data.TransactionType
import kotlin.math.max

/**
 * Share of the income that was not spent, in percent; 0 when there was no income. 200 in and 50
 * out gives 75.
 */
internal fun savingsRatePercent(income: Long, expense: Long): Double =
    if (income > 0L) (income - expense) * 100.0 / income else 0.0

/**
 * Everything an exported report holds, gathered when the user asks for it. The period figures
 * (monthly*, openingBalance, monthlyBalance) are those of the chosen month or year; income,
 * expense and balance cover every transaction of the report. The analysis and the plan are read
 * from the period; the balance sheet and the per-account balances from the whole report.
 */
internal fun buildFinancialReportSnapshot(
    schoolName: String,
    organizationMode: String,
    periodLabel: String,
    periodType: ReportPeriodType,
    archiveMonthCount: Int,
    income: Long,
    expense: Long,
    balance: Long,
    monthlyIncome: Long,
    monthlyExpense: Long,
    openingBalance: Long,
    monthlyBalance: Long,
    reportTransactions: List<TransactionRecord>,
    monthlyTransactions: List<TransactionRecord>,
    cashAccounts: List<String>,
    incomeTemplateGroups: List<TemplateGroup>,
    expenseTemplateGroups: List<TemplateGroup>
): FinancialReportSnapshot {
    val cashAccountBalances = computeCashAccountBalances(reportTransactions, cashAccounts)
    val analysis = analyseFinances(monthlyIncome, monthlyExpense, monthlyTransactions)
    val planning = planFinances(periodType, monthlyIncome, monthlyExpense, monthlyBalance, analysis)
    // Cash is the only asset the app records; an account below zero counts as a short-term debt.
    val currentAssets = cashAccountBalances.sumOf { max(it.balance, 0L) }
    val shortTermLiabilities = cashAccountBalances.sumOf { max(-it.balance, 0L) }
    val netAssets = currentAssets - shortTermLiabilities
    return FinancialReportSnapshot(
        generatedAt = System.currentTimeMillis(),
        schoolName = schoolName,
        organizationMode = organizationMode,
        periodLabel = periodLabel,
        periodType = periodType,
        archiveMonthCount = archiveMonthCount,
        totalTransactionCount = reportTransactions.size,
        openingBalance = openingBalance,
        periodIncome = monthlyIncome,
        periodExpense = monthlyExpense,
        closingBalance = monthlyBalance,
        totalIncome = income,
        totalExpense = expense,
        totalBalance = balance,
        cashAccountBalances = cashAccountBalances,
        incomeBreakdown = groupTotalsByTemplate(monthlyTransactions, TransactionType.INCOME, incomeTemplateGroups),
        expenseBreakdown = groupTotalsByTemplate(monthlyTransactions, TransactionType.EXPENSE, expenseTemplateGroups),
        periodTransactions = monthlyTransactions,
        transactions = reportTransactions,
        analysis = analysis,
        analysisNarrative = "Pada periode $periodLabel pemasukan ${monthlyIncome.toRupiah()} dan pengeluaran " +
            "${monthlyExpense.toRupiah()}, sehingga arus kas bersih ${analysis.netCashflow.toRupiah()} " +
            "(rasio tabungan ${analysis.savingsRatePercent.toPercentLabel()}, rasio pengeluaran " +
            "${analysis.expenseRatioPercent.toPercentLabel()}).",
        conditionNarrative = "Kondisi keuangan ${analysis.status.lowercase()}: saldo awal ${openingBalance.toRupiah()}, " +
            "saldo akhir ${monthlyBalance.toRupiah()}. Pengeluaran terbesar: ${analysis.topExpenseCategory} " +
            "(${analysis.topExpenseAmount.toRupiah()}).",
        balanceSheet = BalanceSheetSummary(
            currentAssets = currentAssets,
            shortTermLiabilities = shortTermLiabilities,
            netAssets = netAssets,
            totalAssets = currentAssets,
            totalLiabilitiesAndNetAssets = shortTermLiabilities + netAssets
        ),
        planning = planning
    )
}

private fun analyseFinances(income: Long, expense: Long, transactions: List<TransactionRecord>): FinancialAnalysis {
    val netCashflow = income - expense
    val incomeCount = transactions.count { it.type == TransactionType.INCOME }
    val expenseCount = transactions.count { it.type == TransactionType.EXPENSE }
    val topExpense = transactions.filter { it.type == TransactionType.EXPENSE }
        .groupBy { it.category.ifBlank { "-" } }
        .mapValues { (_, rows) -> rows.sumOf { it.amount } }
        .maxByOrNull { it.value }
    val status = when {
        netCashflow > 0L -> "Surplus"
        netCashflow < 0L -> "Defisit"
        else -> "Seimbang"
    }
    return FinancialAnalysis(
        status = status,
        netCashflow = netCashflow,
        savingsRatePercent = savingsRatePercent(income, expense),
        expenseRatioPercent = if (income > 0L) expense * 100.0 / income else 0.0,
        averageIncomePerTransaction = if (incomeCount > 0) income / incomeCount else 0L,
        averageExpensePerTransaction = if (expenseCount > 0) expense / expenseCount else 0L,
        topExpenseCategory = topExpense?.key ?: "-",
        topExpenseAmount = topExpense?.value ?: 0L,
        recommendation = when {
            netCashflow < 0L -> "Pengeluaran melebihi pemasukan; tekan pengeluaran ${topExpense?.key ?: ""} lebih dulu."
            savingsRatePercent(income, expense) < 20.0 -> "Sisihkan sedikitnya 20% pemasukan sebagai tabungan."
            else -> "Pertahankan pola keuangan dan tambah dana cadangan."
        }
    )
}

/**
 * A plan for the next month from the period's monthly average (a year counts as 12 months): keep a
 * reserve of three months' expense, save 20% of the income and spend at most the rest.
 */
private fun planFinances(
    periodType: ReportPeriodType,
    income: Long,
    expense: Long,
    closingBalance: Long,
    analysis: FinancialAnalysis
): FinancialPlanning {
    val months = if (periodType == ReportPeriodType.YEAR) 12 else 1
    val monthlyIncome = income / months
    val monthlyExpense = expense / months
    val reserveTarget = monthlyExpense * 3
    val reserveCoverageMonths = if (monthlyExpense > 0L) closingBalance.toDouble() / monthlyExpense else 0.0
    val reserveGap = max(reserveTarget - closingBalance, 0L)
    val idealMonthlySaving = monthlyIncome / 5
    // Half the score from the savings rate (full at 50%), half from the reserve (full at 3 months).
    val healthScore = analysis.savingsRatePercent.coerceIn(0.0, 50.0) +
        (if (reserveTarget > 0L) reserveCoverageMonths / 3.0 * 50.0 else 50.0).coerceIn(0.0, 50.0)
    return FinancialPlanning(
        healthScore = healthScore,
        healthLevel = when {
            healthScore >= 70.0 -> "Sehat"
            healthScore >= 40.0 -> "Cukup"
            else -> "Perlu perhatian"
        },
        reserveTarget = reserveTarget,
        reserveCoverageMonths = reserveCoverageMonths,
        reserveGap = reserveGap,
        maxExpenseNextMonth = max(monthlyIncome - idealMonthlySaving, 0L),
        minIncomeTargetNextMonth = monthlyExpense + idealMonthlySaving,
        idealMonthlySaving = idealMonthlySaving,
        priorityAction = when {
            analysis.netCashflow < 0L -> "Tutup defisit: pangkas pengeluaran sampai di bawah ${monthlyIncome.toRupiah()} per bulan."
            reserveGap > 0L -> "Bangun dana cadangan sebesar ${reserveGap.toRupiah()} lagi."
            else -> "Dana cadangan cukup; simpan ${idealMonthlySaving.toRupiah()} per bulan."
        }
    )
}
