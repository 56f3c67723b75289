/*
 * Creates a Boolean state that starts false and is remembered under Unit, so recomposition keeps
 * its value.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

@Composable
internal fun rememberShowAddClassDialogState(): MutableState<Boolean> =
    remember(Unit) { mutableStateOf(false) }
