/*
 * Creates a state holding an AttendanceScreenMode that starts at INPUT and is remembered under the
 * constant Unit key.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

@Composable
internal fun rememberScreenModeState(): MutableState<AttendanceScreenMode> =
    remember(Unit) { mutableStateOf(AttendanceScreenMode.INPUT) }
