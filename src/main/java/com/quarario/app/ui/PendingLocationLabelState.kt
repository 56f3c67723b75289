/*
 * Invoking it returns a new, unshared observable Compose String state that starts empty.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object PendingLocationLabelState : () -> MutableState<String> {
  override fun invoke(): MutableState<String> = mutableStateOf("")
}
