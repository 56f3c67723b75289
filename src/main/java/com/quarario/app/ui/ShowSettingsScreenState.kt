/*
 * Returns a new Compose state holding false; two invocations give two unrelated holders.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ShowSettingsScreenState : () -> MutableState<Boolean> { override fun invoke(): MutableState<Boolean> = mutableStateOf(false) }
