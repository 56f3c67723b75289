/*
 * Float state set to 0f at first; it must be called inside composition, and rememberSaveable
 * brings back the last assigned value after recreation.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable

@Suppress("FunctionName")
@Composable
internal fun TransactionChatScreenFloatingMenuOffsetY(): MutableState<Float> {
    return rememberSaveable { mutableStateOf(0f) }
}
