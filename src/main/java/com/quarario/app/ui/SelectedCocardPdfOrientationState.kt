/*
 * Invoking it returns a new observable Compose String state preset to the value "BOTH".
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object SelectedCocardPdfOrientationState : () -> MutableState<String> {
  override fun invoke(): MutableState<String> = mutableStateOf("BOTH")
}
