/*
 * Each call yields a fresh observable Compose Double state whose initial value is 0.0.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object PendingLatitudeState : () -> MutableState<Double> {
  override fun invoke(): MutableState<Double> = mutableStateOf(0.0)
}
