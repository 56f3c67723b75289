/*
 * Text-change handler that writes each new staff name straight into the shared state, with no
 * trimming.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

import kotlin.Unit

internal class HomeStaffBreakDialogStaffNameChange(
    private val staffName: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
                            staffName.value = it
    }
}
