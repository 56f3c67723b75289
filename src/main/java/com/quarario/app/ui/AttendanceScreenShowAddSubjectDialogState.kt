/*
 * Creates a Boolean state that starts false, remembered once so each recomposition returns the
 * same instance.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

@Composable
internal fun rememberShowAddSubjectDialogState(): MutableState<Boolean> =
    remember(Unit) { mutableStateOf(false) }
