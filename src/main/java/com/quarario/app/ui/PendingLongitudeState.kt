/*
 * Creates a separate observable Compose Double state per call, with 0.0 as its start.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object PendingLongitudeState : () -> MutableState<Double> {
  override fun invoke(): MutableState<Double> = mutableStateOf(0.0)
}
