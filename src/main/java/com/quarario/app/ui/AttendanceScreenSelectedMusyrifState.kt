/*
 * Creates an empty string state remembered once, so each recomposition returns the same
 * MutableState instance.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

@Composable
internal fun rememberSelectedMusyrifState(): MutableState<String> =
    remember(Unit) { mutableStateOf("") }
