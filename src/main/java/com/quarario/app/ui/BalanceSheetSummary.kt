/*
 * Holds the balance-sheet totals as Long amounts.
 */
package com.quarario.app.ui

data class BalanceSheetSummary(
    val currentAssets: Long,
    val shortTermLiabilities: Long,
    val netAssets: Long,
    val totalAssets: Long,
    val totalLiabilitiesAndNetAssets: Long
)
