/*
 * Each call creates a fresh nullable Compose String state starting at null, so readers handle
 * absence.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object LocalStatusMessageState : () -> MutableState<String?> {
  override fun invoke(): MutableState<String?> = mutableStateOf(null)
}
