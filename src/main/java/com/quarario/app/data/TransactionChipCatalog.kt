/*
 * Holds the parsed chip lists for income, expense and cash accounts.
 */
package com.quarario.app.data

data class TransactionChipCatalog(
    val incomeGroups: List<TemplateGroup>,
    val expenseGroups: List<TemplateGroup>,
    val cashAccounts: List<String>,
)
