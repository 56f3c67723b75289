/*
 * Discards every edit to the read-only period end date field.
 */
package com.quarario.app.ui

internal object IgnorePeriodEndDateChange : (String) -> Unit {
    override fun invoke(value: String) = Unit
}
