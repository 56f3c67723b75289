/*
 * Invoking it makes a new observable Compose String state whose starting value is empty.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object NewActivityKindInputState : () -> MutableState<String> {
  override fun invoke(): MutableState<String> = mutableStateOf("")
}
