/*
 * Each call makes a new observable Compose String state preset to the value "SUBUH".
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object SelectedPrayerNameState : () -> MutableState<String> {
  override fun invoke(): MutableState<String> = mutableStateOf("SUBUH")
}
