/*
 * Supplies an editable String, empty at start, that rememberSaveable restores after a
 * configuration change; writing to it recomposes its readers.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable

@Suppress("FunctionName")
@Composable
internal fun TransactionChatScreenDestinationText(): MutableState<String> =
    rememberSaveable { mutableStateOf("") }
