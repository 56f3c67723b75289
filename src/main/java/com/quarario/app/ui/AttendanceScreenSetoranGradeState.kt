/*
 * Creates a string state that starts at "B" and is kept across recompositions by remember with a
 * constant key.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

@Composable
internal fun rememberSetoranGradeState(): MutableState<String> =
    remember(Unit) { mutableStateOf("B") }
