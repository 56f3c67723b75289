/*
 * Binds one state holder to writeCanImportStudentData and exposes it as a (Boolean) -> Unit
 * callback.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class ImportStudentDataSetter(
    private val canImportStudentData: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) = writeCanImportStudentData(canImportStudentData, value)
}
