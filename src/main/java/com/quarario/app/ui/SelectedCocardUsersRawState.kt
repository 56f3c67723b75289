/*
 * Returns a fresh, unshared observable Compose String state on each call, beginning empty.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object SelectedCocardUsersRawState : () -> MutableState<String> {
  override fun invoke(): MutableState<String> = mutableStateOf("")
}
