/*
 * Each call produces a new observable Compose String state initialised to the empty string.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object PendingPhotoBase64State : () -> MutableState<String> {
  override fun invoke(): MutableState<String> = mutableStateOf("")
}
