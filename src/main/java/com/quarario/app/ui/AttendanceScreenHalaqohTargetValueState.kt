/*
 * Creates an empty string state that recomposition keeps; the value is text, so any number parsing
 * happens elsewhere.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

@Composable
internal fun rememberHalaqohTargetValueState(): MutableState<String> =
    remember(Unit) { mutableStateOf("") }
