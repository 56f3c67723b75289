/*
 * Each call creates a fresh observable Compose String state that starts as an empty string.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object SelectedCocardBackgroundUriState : () -> MutableState<String> {
  override fun invoke(): MutableState<String> = mutableStateOf("")
}
