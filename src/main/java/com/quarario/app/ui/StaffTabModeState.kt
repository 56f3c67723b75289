/*
 * Each call returns a new String MutableState whose starting value is "MENU".
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object StaffTabModeState : () -> MutableState<String> { override fun invoke(): MutableState<String> = mutableStateOf("MENU") }
