/*
 * Creates an empty string state that recomposition keeps, so an empty value stands for no id
 * picked yet.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

@Composable
internal fun rememberSelectedSetoranStudentIdState(): MutableState<String> =
    remember(Unit) { mutableStateOf("") }
