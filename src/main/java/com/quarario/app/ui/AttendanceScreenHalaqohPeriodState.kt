/*
 * Creates a string state that starts empty, remembered under the constant Unit key so
 * recomposition keeps it.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

@Composable
internal fun rememberHalaqohPeriodState(): MutableState<String> =
    remember(Unit) { mutableStateOf("") }
