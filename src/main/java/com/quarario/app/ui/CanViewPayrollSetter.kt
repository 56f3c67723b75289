/*
 * Callback form of the payroll-view permission state: invoking it replaces the state's value with
 * the argument.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class CanViewPayrollSetter(
    private val canViewPayroll: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        canViewPayroll.value = value
    }
}
