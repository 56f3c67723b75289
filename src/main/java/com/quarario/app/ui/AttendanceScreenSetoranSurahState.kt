/*
 * Creates an empty string state that recomposition keeps because remember is keyed on the constant
 * Unit.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

@Composable
internal fun rememberSetoranSurahState(): MutableState<String> =
    remember(Unit) { mutableStateOf("") }
