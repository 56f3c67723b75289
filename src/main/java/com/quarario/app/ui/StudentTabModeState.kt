/*
 * Creates a fresh observable String state initialised to "DATA" on every invoke.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object StudentTabModeState : () -> MutableState<String> { override fun invoke(): MutableState<String> = mutableStateOf("DATA") }
