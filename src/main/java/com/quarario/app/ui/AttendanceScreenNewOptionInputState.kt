/*
 * Creates an empty string state remembered once per composition, so typed text survives
 * recomposition but not leaving composition.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

@Composable
internal fun rememberNewOptionInputState(): MutableState<String> =
    remember(Unit) { mutableStateOf("") }
