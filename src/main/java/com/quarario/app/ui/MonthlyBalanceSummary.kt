/*
 * Groups a month's opening, income, expense and closing amounts as Long values, stored as given
 * without computing any relation.
 */
package com.quarario.app.ui

data class MonthlyBalanceSummary(
    val openingBalance: Long,
    val income: Long,
    val expense: Long,
    val closingBalance: Long,
)
