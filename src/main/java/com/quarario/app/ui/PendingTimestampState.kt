/*
 * Each call builds a new observable Compose Long state whose starting value is 0L.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object PendingTimestampState : () -> MutableState<Long> {
  override fun invoke(): MutableState<Long> = mutableStateOf(0L)
}
