/*
 * Invoking it produces a separate observable Compose String state whose starting value is
 * "CONGREGATION".
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object SelectedPrayerStatusNameState : () -> MutableState<String> {
  override fun invoke(): MutableState<String> = mutableStateOf("CONGREGATION")
}
