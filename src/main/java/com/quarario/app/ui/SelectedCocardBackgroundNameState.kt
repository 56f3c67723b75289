/*
 * Produces a separate observable Compose String state per invocation, initialised to an empty
 * string.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object SelectedCocardBackgroundNameState : () -> MutableState<String> {
  override fun invoke(): MutableState<String> = mutableStateOf("")
}
