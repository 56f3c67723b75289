/*
 * Keeps a nullable Long, null at first, through recomposition and saved-state restoration via
 * rememberSaveable; callers both read and assign it.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable

@Suppress("FunctionName")
@Composable
internal fun TransactionChatScreenDeletingTransactionId(): MutableState<Long?> =
    rememberSaveable { mutableStateOf<Long?>(null) }
