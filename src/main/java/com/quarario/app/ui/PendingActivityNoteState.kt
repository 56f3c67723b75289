/*
 * Every call returns its own observable Compose String state, beginning as an empty string.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object PendingActivityNoteState : () -> MutableState<String> {
  override fun invoke(): MutableState<String> = mutableStateOf("")
}
