/*
 * Holds everything one backup carries: format version, export time, active month key,
 * transactions, bills, template groups and cash account names.
 */
package com.quarario.app.data

data class FinanceBackupSnapshot(
    val formatVersion: Int,
    val exportedAtMs: Long,
    val activeMonthKey: String,
    val transactions: List<FinanceBackupTransaction>,
    val bills: List<FinanceBackupBill>,
    val incomeGroups: List<TemplateGroup>,
    val expenseGroups: List<TemplateGroup>,
    val cashAccounts: List<String>
)
