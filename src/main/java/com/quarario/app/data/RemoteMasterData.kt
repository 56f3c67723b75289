/*
 * Bundles income and expense template groups, cash account names, a chip model string and an
 * update stamp.
 */
package com.quarario.app.data

data class RemoteMasterData(
    val incomeGroups: List<TemplateGroup>,
    val expenseGroups: List<TemplateGroup>,
    val cashAccounts: List<String>,
    val chipModel: String,
    val updatedAt: String
)
