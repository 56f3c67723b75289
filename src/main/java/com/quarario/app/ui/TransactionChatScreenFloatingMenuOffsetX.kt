/*
 * Float state starting at 0f, remembered and saved by rememberSaveable; a Float fits in a Bundle,
 * so no custom Saver is needed.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable

@Suppress("FunctionName")
@Composable
internal fun TransactionChatScreenFloatingMenuOffsetX(): MutableState<Float> {
    return rememberSaveable { mutableStateOf(0f) }
}
