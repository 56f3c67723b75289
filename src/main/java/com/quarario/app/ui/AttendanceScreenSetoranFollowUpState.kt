/*
 * Creates an empty string state remembered under Unit, so recomposition keeps the text typed into
 * it.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

@Composable
internal fun rememberSetoranFollowUpState(): MutableState<String> =
    remember(Unit) { mutableStateOf("") }
