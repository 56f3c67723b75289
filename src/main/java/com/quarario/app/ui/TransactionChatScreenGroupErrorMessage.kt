/*
 * Nullable String held in saveable state, null at the start; assigning null clears it, and
 * otherwise the last value returns after recreation.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable

@Suppress("FunctionName")
@Composable
internal fun TransactionChatScreenGroupErrorMessage(): MutableState<String?> =
    rememberSaveable { mutableStateOf<String?>(null) }
