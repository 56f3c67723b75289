/*
 * Creates an empty string state kept across recompositions; a plain remember resets it when the
 * composable leaves composition.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

@Composable
internal fun rememberHalaqohNotesState(): MutableState<String> =
    remember(Unit) { mutableStateOf("") }
