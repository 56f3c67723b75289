/*
 * Each invocation yields a new observable Compose String state preset to the value "CLASSIC".
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object SelectedCocardTemplateState : () -> MutableState<String> {
  override fun invoke(): MutableState<String> = mutableStateOf("CLASSIC")
}
