/*
 * Creates a string state that starts at "0", stored as text and returned unchanged by remember on
 * recomposition.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

@Composable
internal fun rememberSetoranPageToState(): MutableState<String> =
    remember(Unit) { mutableStateOf("0") }
