/*
 * Supplies a new mutable string state, starting empty, each time it is invoked.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal class AttendanceScreenHalaqohGroupName : Function0<MutableState<String>> {
    override fun invoke() = mutableStateOf("")
}
