/*
 * Every call builds its own observable Compose String state, starting with the value "HORIZONTAL"
 * already set.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object SelectedCocardPngOrientationState : () -> MutableState<String> {
  override fun invoke(): MutableState<String> = mutableStateOf("HORIZONTAL")
}
