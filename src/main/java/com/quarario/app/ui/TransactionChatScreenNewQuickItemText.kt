/*
 * Saveable String state beginning as ""; callers read and replace its value, and the last value is
 * restored after recreation.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable

@Suppress("FunctionName")
@Composable
internal fun TransactionChatScreenNewQuickItemText(): MutableState<String> =
    rememberSaveable { mutableStateOf("") }
