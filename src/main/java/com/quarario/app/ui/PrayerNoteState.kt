/*
 * Invoking it yields a fresh observable Compose String state holding an empty string.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object PrayerNoteState : () -> MutableState<String> {
  override fun invoke(): MutableState<String> = mutableStateOf("")
}
