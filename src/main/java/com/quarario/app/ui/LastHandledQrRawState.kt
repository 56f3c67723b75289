/*
 * Calling it yields a new observable Compose String state, unshared, holding an empty string.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object LastHandledQrRawState : () -> MutableState<String> {
  override fun invoke(): MutableState<String> = mutableStateOf("")
}
