/*
 * Creates an empty string state that recomposition keeps because the remember key never changes.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

@Composable
internal fun rememberSelectedHalaqohGroupIdState(): MutableState<String> =
    remember(Unit) { mutableStateOf("") }
