/*
 * Each call returns a fresh observable Compose String state preset to the value "FRONT".
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object SelectedQrCameraNameState : () -> MutableState<String> {
  override fun invoke(): MutableState<String> = mutableStateOf("FRONT")
}
