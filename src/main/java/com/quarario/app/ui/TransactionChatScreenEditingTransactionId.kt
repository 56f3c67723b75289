/*
 * Returns a MutableState<Long?> starting at null; rememberSaveable keys it by call position, so
 * two call sites hold two independent values.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable

@Suppress("FunctionName")
@Composable
internal fun TransactionChatScreenEditingTransactionId(): MutableState<Long?> =
    rememberSaveable { mutableStateOf<Long?>(null) }
