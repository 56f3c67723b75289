/*
 * Nullable String state, null until assigned and saved through rememberSaveable, so a stored
 * message survives rotation until it is set back to null.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable

@Suppress("FunctionName")
@Composable
internal fun TransactionChatScreenFieldErrorMessage(): MutableState<String?> =
    rememberSaveable { mutableStateOf<String?>(null) }
