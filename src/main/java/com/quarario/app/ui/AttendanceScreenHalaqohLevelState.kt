/*
 * Creates a string state that starts at "Tahfidz" and survives recomposition, because its remember
 * key never changes.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

@Composable
internal fun rememberHalaqohLevelState(): MutableState<String> =
    remember(Unit) { mutableStateOf("Tahfidz") }
