/*
 * Discards every edit to the read-only period start date field.
 */
package com.quarario.app.ui

internal object IgnorePeriodStartDateChange : (String) -> Unit {
    override fun invoke(value: String) = Unit
}
