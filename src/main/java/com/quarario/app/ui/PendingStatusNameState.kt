/*
 * Every invocation makes its own observable Compose String state, beginning with an empty string.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object PendingStatusNameState : () -> MutableState<String> {
  override fun invoke(): MutableState<String> = mutableStateOf("")
}
