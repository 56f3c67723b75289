/*
 * Empty String state kept with rememberSaveable; "" is its unset value, and any assigned text
 * persists across configuration changes.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable

@Suppress("FunctionName")
@Composable
internal fun TransactionChatScreenSelectedCashAccount(): MutableState<String> =
    rememberSaveable { mutableStateOf("") }
