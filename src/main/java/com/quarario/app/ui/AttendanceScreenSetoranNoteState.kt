/*
 * Creates an empty string state that recomposition keeps; leaving composition discards it and a
 * new one starts empty.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

@Composable
internal fun rememberSetoranNoteState(): MutableState<String> =
    remember(Unit) { mutableStateOf("") }
