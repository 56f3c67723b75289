/*
 * Creates a Boolean state that starts false; recomposition keeps it, and leaving composition
 * resets it to false.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

@Composable
internal fun rememberShowAddClassroomDialogState(): MutableState<Boolean> =
    remember(Unit) { mutableStateOf(false) }
