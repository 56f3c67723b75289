/*
 * Creates a Boolean state that starts false and survives recomposition because its remember key
 * never changes.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

@Composable
internal fun rememberShowAddPeriodDialogState(): MutableState<Boolean> =
    remember(Unit) { mutableStateOf(false) }
