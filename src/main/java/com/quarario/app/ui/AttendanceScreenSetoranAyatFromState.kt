/*
 * Creates a string state that starts at "1", held as text and kept across recompositions by
 * remember.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

@Composable
internal fun rememberSetoranAyatFromState(): MutableState<String> =
    remember(Unit) { mutableStateOf("1") }
