/*
 * Gives default template groups by type: INCOME gets incomeGroups, any other type gets
 * expenseGroups. Both lists are empty.
 */
package com.quarario.app.data

object TemplateGroupDefaults {
    val incomeGroups: List<TemplateGroup> = emptyList()

    val expenseGroups: List<TemplateGroup> = emptyList()

    fun forType(type: TransactionType): List<TemplateGroup> {
        return if (type == TransactionType.INCOME) incomeGroups else expenseGroups
    }
}
