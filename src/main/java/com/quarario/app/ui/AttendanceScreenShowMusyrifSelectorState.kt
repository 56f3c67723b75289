/*
 * Creates a Boolean state that starts false and is kept across recompositions by remember under
 * Unit.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

@Composable
internal fun rememberShowMusyrifSelectorState(): MutableState<Boolean> =
    remember(Unit) { mutableStateOf(false) }
