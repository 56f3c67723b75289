/*
 * Stores each boolean passed to this (Boolean) -> Unit callback in the state marking billing as
 * student-scoped.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class IsBillingScopedToStudentSetter(
    private val isBillingScopedToStudent: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        isBillingScopedToStudent.value = value
    }
}
