/*
 * Creates a string state that starts at "80", held as text rather than a number, kept across
 * recompositions.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

@Composable
internal fun rememberSetoranScoreState(): MutableState<String> =
    remember(Unit) { mutableStateOf("80") }
