/*
 * Exposes the staff-tab permission state as a (Boolean) -> Unit, storing whatever value each call
 * gives.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class CanOpenStaffTabSetter(
    private val canOpenStaffTab: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        canOpenStaffTab.value = value
    }
}
