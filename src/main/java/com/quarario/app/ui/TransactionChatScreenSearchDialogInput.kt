/*
 * String state starting empty and remembered across recompositions; rememberSaveable saves it, so
 * text entered before recreation is restored.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable

@Suppress("FunctionName")
@Composable
internal fun TransactionChatScreenSearchDialogInput(): MutableState<String> {
    return rememberSaveable { mutableStateOf("") }
}
