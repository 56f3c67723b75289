/*
 * Each invocation builds a fresh observable Compose Long state whose initial value is 0L.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object LastHandledQrAtMsState : () -> MutableState<Long> {
  override fun invoke(): MutableState<Long> = mutableStateOf(0L)
}
