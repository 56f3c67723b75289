/*
 * String state whose first value is empty; rememberSaveable restores the last assigned value, so
 * "" means nothing has been set yet.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable

@Suppress("FunctionName")
@Composable
internal fun TransactionChatScreenSelectedTransferDestinationCashAccount(): MutableState<String> =
    rememberSaveable { mutableStateOf("") }
