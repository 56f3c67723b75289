/*
 * Creates a string state that starts at "0", held as text and kept across recompositions under the
 * Unit key.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

@Composable
internal fun rememberSetoranPageFromState(): MutableState<String> =
    remember(Unit) { mutableStateOf("0") }
