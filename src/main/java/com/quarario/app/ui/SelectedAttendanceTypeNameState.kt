/*
 * Each call returns a new observable Compose String state preset to "CHECK_IN" rather than empty.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object SelectedAttendanceTypeNameState : () -> MutableState<String> {
  override fun invoke(): MutableState<String> = mutableStateOf("CHECK_IN")
}
