/*
 * Creates a string state that starts at "TAHFIDZ" and survives recomposition because its remember
 * key is constant.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

@Composable
internal fun rememberSetoranCategoryState(): MutableState<String> =
    remember(Unit) { mutableStateOf("TAHFIDZ") }
