/*
 * Creates a string state that starts at "JUZ"; recomposition keeps it, since the remember key is
 * the constant Unit.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

@Composable
internal fun rememberHalaqohTargetTypeState(): MutableState<String> =
    remember(Unit) { mutableStateOf("JUZ") }
