/*
 * Boolean state starting as false, remembered across recompositions and written to saved instance
 * state so it comes back after recreation.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable

@Suppress("FunctionName")
@Composable
internal fun TransactionChatScreenIsFloatingMenuCollapsed(): MutableState<Boolean> {
    return rememberSaveable { mutableStateOf(false) }
}
