/*
 * Builds a new observable Compose String state on each invocation, starting from an empty string.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object PendingAttendanceTypeNameState : () -> MutableState<String> {
  override fun invoke(): MutableState<String> = mutableStateOf("")
}
