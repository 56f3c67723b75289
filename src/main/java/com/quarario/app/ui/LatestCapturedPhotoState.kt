/*
 * Produces a separate observable Compose String state per call, initialised to the empty string.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object LatestCapturedPhotoState : () -> MutableState<String> {
  override fun invoke(): MutableState<String> = mutableStateOf("")
}
