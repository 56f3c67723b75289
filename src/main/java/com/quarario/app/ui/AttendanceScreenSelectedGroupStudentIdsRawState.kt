/*
 * Creates an empty string state kept across recompositions; the student ids it holds stay as one
 * unparsed string.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

@Composable
internal fun rememberSelectedGroupStudentIdsRawState(): MutableState<String> =
    remember(Unit) { mutableStateOf("") }
